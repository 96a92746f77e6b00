// Stand-in for the host framework's MessageBox: the OptionDialog helpers under another name.
package com.uvc.ui;

public class MessageBox extends OptionDialog {
}

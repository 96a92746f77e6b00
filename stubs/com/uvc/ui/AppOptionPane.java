// Stand-in for the host framework's AppOptionPane: the OptionDialog helpers under another name.
package com.uvc.ui;

public class AppOptionPane extends OptionDialog {
}

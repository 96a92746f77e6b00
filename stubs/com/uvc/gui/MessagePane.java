// Stand-in for the host framework's MessagePane: the ui OptionDialog helpers under another name.
package com.uvc.gui;

import com.uvc.ui.OptionDialog;

public class MessagePane extends OptionDialog {
}

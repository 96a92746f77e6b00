// Stand-in for the host framework's gui text area: the ui AppTextArea under another name.
package com.uvc.gui;

import com.uvc.ui.AppTextArea;

public class UVCTextArea extends AppTextArea {
}

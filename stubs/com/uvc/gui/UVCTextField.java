// Stand-in for the host framework's gui text field: the ui AppTextField under another name.
package com.uvc.gui;

import com.uvc.ui.AppTextField;

public class UVCTextField extends AppTextField {
}

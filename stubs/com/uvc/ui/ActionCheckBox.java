// Stand-in for the host framework's check box for an action: a plain AppCheckBox.
package com.uvc.ui;

public class ActionCheckBox extends AppCheckBox {
}

// Stand-in for the host framework's plain text field: a plain AppTextField.
package com.uvc.ui;

public class PlainTextField extends AppTextField {
}

// Stand-in for the host framework's text field: a plain JTextField.
package com.uvc.ui;

import javax.swing.JTextField;

public class AppTextField extends JTextField {
}

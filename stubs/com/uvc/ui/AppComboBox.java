// Stand-in for the host framework's combo box: a plain (raw) JComboBox.
package com.uvc.ui;

import javax.swing.JComboBox;

public class AppComboBox extends JComboBox {
}

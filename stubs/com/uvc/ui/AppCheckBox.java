// Stand-in for the host framework's check box: a plain JCheckBox.
package com.uvc.ui;

import javax.swing.JCheckBox;

public class AppCheckBox extends JCheckBox {
}

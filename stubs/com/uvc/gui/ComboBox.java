// Stand-in for the host framework's gui combo box: a plain (raw) JComboBox.
package com.uvc.gui;

import javax.swing.JComboBox;

public class ComboBox extends JComboBox {
}

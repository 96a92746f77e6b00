// Stand-in for the host framework's gui radio button: a plain JRadioButton.
package com.uvc.gui;

import javax.swing.JRadioButton;

public class UVCRadioButton extends JRadioButton {
}

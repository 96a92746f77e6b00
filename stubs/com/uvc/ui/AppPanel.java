// Stand-in for the host framework's panel: a plain JPanel.
package com.uvc.ui;

import javax.swing.JPanel;

public class AppPanel extends JPanel {
}

// Stand-in for the host framework's text area: a plain JTextArea.
package com.uvc.ui;

import javax.swing.JTextArea;

public class AppTextArea extends JTextArea {
}

// Stand-in for the host framework's toolbar button: a JButton showing its action's text and a named icon.
package com.uvc.ui;

import javax.swing.JButton;

public class ToolbarButton extends JButton implements IconHolder {
   public ToolbarButton() {
      setFocusable(false);
   }
}

// Stand-in for the host framework's toolbar button: a JButton showing its action's text and a named icon.
package com.uvc.ui;

import com.uvc.ui.support.IconLoader;
import javax.swing.JButton;

public class ToolbarButton extends JButton implements IconHolder {
   public ToolbarButton() {
      setFocusable(false);
   }

   @Override
   public void setIconName(String name) {
      setIcon(IconLoader.getIcon(name));
   }
}

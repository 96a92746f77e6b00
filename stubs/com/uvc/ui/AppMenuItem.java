// Stand-in for the host framework's menu item with a named icon.
package com.uvc.ui;

import com.uvc.ui.support.IconLoader;
import javax.swing.JMenuItem;

public class AppMenuItem extends JMenuItem implements IconHolder {
   @Override
   public void setIconName(String name) {
      setIcon(IconLoader.getIcon(name));
   }
}

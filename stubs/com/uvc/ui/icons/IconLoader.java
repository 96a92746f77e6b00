// Stand-in for the host framework's icons IconLoader: the support IconLoader under another name.
package com.uvc.ui.icons;

import javax.swing.ImageIcon;

public class IconLoader {
   public static ImageIcon getIcon(String name) {
      return com.uvc.ui.support.IconLoader.getIcon(name);
   }
}

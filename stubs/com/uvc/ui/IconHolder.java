// Stand-in for the host framework's IconHolder: a component whose icon is chosen by name.
package com.uvc.ui;

import com.uvc.ui.support.IconLoader;
import javax.swing.Icon;

public interface IconHolder {
   void setIcon(Icon icon);

   default void setIconName(String name) {
      setIcon(IconLoader.getIcon(name));
   }
}

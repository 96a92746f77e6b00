// Stand-in for the host framework's toggle toolbar button: a JToggleButton with a named icon.
package com.uvc.ui;

import com.uvc.ui.support.IconLoader;
import com.uvc.utils.LocaleUtils;
import javax.swing.JToggleButton;

public class ToggleToolbarButton extends JToggleButton implements IconHolder {
   public ToggleToolbarButton() {
      setFocusable(false);
   }

   @Override
   public void setIconName(String name) {
      setIcon(IconLoader.getIcon(name));
   }

   public void setToolTipKey(String bundle, String key) {
      setToolTipText(LocaleUtils.getString(bundle, key));
   }
}

// Stand-in for the host framework's toggle toolbar button: a JToggleButton with a named icon.
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import javax.swing.JToggleButton;

public class ToggleToolbarButton extends JToggleButton implements IconHolder {
   public ToggleToolbarButton() {
      setFocusable(false);
   }

   public void setToolTipKey(String bundle, String key) {
      setToolTipText(LocaleUtils.getString(bundle, key));
   }
}

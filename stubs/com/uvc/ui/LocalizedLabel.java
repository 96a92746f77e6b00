// Stand-in for the host framework's localized label: a JLabel whose text comes from a bundle.
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import javax.swing.JLabel;

public class LocalizedLabel extends JLabel {
   public LocalizedLabel() {
   }

   /** The one style, STATUS, is the small status-bar font. */
   public LocalizedLabel(LabelStyle style) {
      setFont(getFont().deriveFont(getFont().getSize2D() - 1f));
   }

   public void setTextKey(String bundle, String key) {
      setText(LocaleUtils.getString(bundle, key));
   }
}

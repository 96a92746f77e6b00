// Stand-in for the host framework's AppLabel: a LocalizedLabel.
package com.uvc.ui;

public class AppLabel extends LocalizedLabel {
   public void setLocalizedText(String bundle, String key) {
      setTextKey(bundle, key);
   }
}

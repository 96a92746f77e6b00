// Stand-in for the host framework's preference store: Properties with section-less get/set helpers.
package com.uvc.utils;

import java.util.Properties;

public class PreferenceProperties extends Properties {
   public String getValue(String section, String key, String defaultValue) {
      return this.getProperty(key, defaultValue);
   }

   public void setValue(String section, String key, String value) {
      if (value == null) {
         this.remove(key);
      } else {
         this.setProperty(key, value);
      }
   }
}

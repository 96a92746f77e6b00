// Stand-in for the host framework's locale helper: texts from the locale bundles, key when missing.
package com.uvc.utils;

import java.text.DateFormat;
import java.util.MissingResourceException;

public class LocaleUtils {
   /** The bundle read by the one-argument getString. */
   public static final String DEFAULT_BUNDLE = "Resources/LocaleInfo";

   public static String getString(String bundle, String key) {
      try {
         return resources.ResourceLoader.getBundle(bundle).getString(key);
      } catch (MissingResourceException e) {
         return key;
      }
   }

   public static String getString(String key) {
      return getString(DEFAULT_BUNDLE, key);
   }

   /** The first letter of the text stored under key + suffix, or 0. */
   public static int getMnemonic(String key, String suffix) {
      String text = getString(DEFAULT_BUNDLE, key + suffix);
      return text.equals(key + suffix) || text.isEmpty() ? 0 : Character.toUpperCase(text.charAt(0));
   }

   public static DateFormat getDateFormat(int style) {
      return DateFormat.getDateInstance(style);
   }
}

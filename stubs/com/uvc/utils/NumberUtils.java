// Stand-in for the host framework's number parsing helpers.
package com.uvc.utils;

public class NumberUtils {
   /** The trimmed text as an int, or defaultValue. */
   public static int parseInt(String text, int defaultValue) {
      if (text == null) {
         return defaultValue;
      }
      try {
         return Integer.parseInt(text.trim());
      } catch (NumberFormatException e) {
         return defaultValue;
      }
   }

   /** Like parseInt, but a decimal number is truncated ("3.7" gives 3). */
   public static int toInt(String text, int defaultValue) {
      int value = parseInt(text, Integer.MIN_VALUE);
      if (value != Integer.MIN_VALUE) {
         return value;
      }
      try {
         return (int)Double.parseDouble(text.trim());
      } catch (RuntimeException e) {
         return defaultValue;
      }
   }
}

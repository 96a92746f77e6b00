// Stand-in for the host framework's string helpers.
package com.uvc.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
   /**
    * Splits on every separator, keeping empty parts between separators but dropping one trailing
    * empty part: "a\r\rb" gives [a, , b], "a,b," gives [a, b], "" gives [""]. null gives [].
    */
   public static String[] split(String text, char separator) {
      if (text == null) {
         return new String[0];
      }
      List<String> parts = new ArrayList<>();
      int start = 0;
      for (int index = text.indexOf(separator); index >= 0; index = text.indexOf(separator, start)) {
         parts.add(text.substring(start, index));
         start = index + 1;
      }
      if (start < text.length() || parts.isEmpty()) {
         parts.add(text.substring(start));
      }
      return parts.toArray(new String[0]);
   }

   /** Replaces every occurrence; null text stays null. */
   public static String replace(String text, String target, String replacement) {
      return text == null || target == null || target.isEmpty() ? text : text.replace(target, replacement == null ? "" : replacement);
   }
}

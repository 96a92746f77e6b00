// Stand-in for the host framework's date helpers.
package com.uvc.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
   /** A date format of the DateFormat style (3 is SHORT). */
   public static DateFormat getDateFormat(int style) {
      return DateFormat.getDateInstance(style);
   }

   /** Formats date with format (or the default short date) in zone, adding the short time when withTime. */
   public static String formatDate(Date date, TimeZone zone, Locale locale, DateFormat format, boolean withDate, boolean withTime) {
      if (date == null) {
         return "";
      }
      StringBuilder text = new StringBuilder();
      if (withDate) {
         DateFormat dateFormat = (DateFormat)(format != null ? format : locale != null ? DateFormat.getDateInstance(3, locale) : getDateFormat(3)).clone();
         if (zone != null) {
            dateFormat.setTimeZone(zone);
         }
         text.append(dateFormat.format(date));
      }
      if (withTime) {
         DateFormat timeFormat = locale != null ? DateFormat.getTimeInstance(3, locale) : DateFormat.getTimeInstance(3);
         if (zone != null) {
            timeFormat.setTimeZone(zone);
         }
         text.append(text.length() > 0 ? " " : "").append(timeFormat.format(date));
      }
      return text.toString();
   }
}

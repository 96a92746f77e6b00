// Stand-in for the host's phone number formatter (North American numbers).
package util;

public class PhoneFormatter {
   private static final String[][] FORMATS = {
      { "(%s) %s-%s", "%s-%s" }, { "%s-%s-%s", "%s-%s" }, { "%s.%s.%s", "%s.%s" } };

   /**
    * Formats a 10-digit (or 7-digit local, or 11-digit starting with 1) number by format index:
    * 0 = (123) 456-7890, 1 = 123-456-7890, 2 = 123.456.7890. Other numbers are returned unchanged.
    */
   public static String format(String phone, int format) {
      if (phone == null) {
         return "";
      }
      String d = phone.replaceAll("\\D", "");
      String prefix = "";
      if (d.length() == 11 && d.charAt(0) == '1') {
         prefix = "1 ";
         d = d.substring(1);
      }
      if (format < 0 || format >= FORMATS.length || phone.matches(".*[A-Za-z].*")) {
         return phone;
      }
      if (d.length() == 10) {
         return prefix + String.format(FORMATS[format][0], d.substring(0, 3), d.substring(3, 6), d.substring(6));
      }
      if (d.length() == 7 && prefix.isEmpty()) {
         return String.format(FORMATS[format][1], d.substring(0, 3), d.substring(3));
      }
      return phone;
   }
}

// Stand-in for the host framework's logger: messages to stderr with a prefix.
package com.uvc.utils;

public class UVCLogger {
   static final String PREFIX = "[invoice] ";

   /** Logs the message (or the error's text); withTrace adds the stack trace. */
   public static void log(Throwable error, String message, boolean withTrace) {
      String text = message != null ? message : error != null ? error.toString() : "";
      System.err.println(PREFIX + text);
      if (withTrace && error != null) {
         error.printStackTrace();
      }
   }

   public static void log(String message) {
      log(null, message, false);
   }

   public static void logError(Throwable error, String message, boolean withTrace) {
      log(error, "ERROR " + (message != null ? message : String.valueOf(error)), withTrace);
   }

   public static void logException(Throwable error, String message, boolean withTrace) {
      log(error, "EXCEPTION " + (message != null ? message : String.valueOf(error)), withTrace);
   }

   public static void logMessage(String message) {
      log(null, message, false);
   }
}

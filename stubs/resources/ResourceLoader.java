// Stand-in for the host's resource loader: locale bundles and string arrays from the classpath.
package resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceLoader {
   /** Bundle that holds the string arrays, one comma-separated key per array. */
   private static final String ARRAYS = "Resources/StringArrays";

   public static ResourceBundle getBundle(String name) {
      return ResourceBundle.getBundle(name);
   }

   public static String[] getStringArray(String name) {
      try {
         return getBundle(ARRAYS).getString(name).split(",");
      } catch (MissingResourceException e) {
         return new String[0];
      }
   }

   public static String[] getStrings(String name) {
      return getStringArray(name);
   }
}

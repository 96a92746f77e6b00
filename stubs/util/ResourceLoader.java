// Stand-in for the host's second resource loader name: the same bundles as resources.ResourceLoader.
package util;

import java.util.ResourceBundle;

public class ResourceLoader {
   public static ResourceBundle getBundle(String name) {
      return resources.ResourceLoader.getBundle(name);
   }
}

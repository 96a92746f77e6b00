// Stand-in for the host framework's icon loader: /Icons/<name>.png or .gif from the classpath, else a blank icon.
package com.uvc.ui.support;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ImageIcon;

public class IconLoader {
   private static final Map<String, ImageIcon> CACHE = new HashMap<>();

   public static ImageIcon getIcon(String name) {
      return getIcon(name, false);
   }

   /**
    * Missing art gives a blank transparent icon, 24x24 when large or the name contains "24",
    * else 16x16. Its description is the name.
    */
   public static synchronized ImageIcon getIcon(String name, boolean large) {
      return CACHE.computeIfAbsent(name + (large ? "|L" : ""), k -> {
         for (String ext : new String[] {".png", ".gif"}) {
            URL url = IconLoader.class.getResource("/Icons/" + name + ext);
            if (url != null) {
               return new ImageIcon(url, name);
            }
         }
         int size = large || name.contains("24") ? 24 : 16;
         return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), name);
      });
   }
}

// Stand-in for the host framework's theme image loader.
package com.uvc.utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class NetworkUtils {
   /**
    * The theme image name from /Themes/ (or /Themes/dark/ for a dark theme) on the class path of owner;
    * null for a null or empty name, a blank image when the file is missing.
    */
   public static Image loadThemeImage(boolean darkTheme, String name, Class owner) {
      if (name == null || name.isEmpty()) {
         return null;
      }
      URL url = owner.getResource((darkTheme ? "/Themes/dark/" : "/Themes/") + name);
      if (url != null) {
         return new ImageIcon(url).getImage();
      }
      return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
   }
}

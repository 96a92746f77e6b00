// Stand-in for the host framework's icon scaler.
package com.uvc.ui.support;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

public class IconScaler {
   /** A new width x height icon, drawn with bicubic interpolation (the module always asks for smooth). */
   public static ImageIcon scale(ImageIcon icon, int width, int height, boolean smooth) {
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g.drawImage(icon.getImage(), 0, 0, width, height, null);
      g.dispose();
      return new ImageIcon(image, icon.getDescription());
   }
}

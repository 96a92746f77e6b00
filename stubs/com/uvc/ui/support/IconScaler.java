// Stand-in for the host framework's icon scaler.
package com.uvc.ui.support;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

public class IconScaler {
   /** A new width x height icon; smooth uses bicubic interpolation. */
   public static ImageIcon scale(ImageIcon icon, int width, int height, boolean smooth) {
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            smooth ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      g.drawImage(icon.getImage(), 0, 0, width, height, null);
      g.dispose();
      return new ImageIcon(image, icon.getDescription());
   }
}

// Stand-in for the host's background scroll pane: the viewport paints a color and a positioned image behind the view.
package client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class BackgroundScrollPane extends JScrollPane {
   private Image image;
   private int position;
   private Color color;

   @Override
   protected JViewport createViewport() {
      return new JViewport() {
         @Override
         protected void paintComponent(Graphics g) {
            paintBackground(this, g);
         }
      };
   }

   /**
    * position is a theme.ThemeValues value (SwingConstants compass point, or -1 to tile). The view
    * is made see-through while an image is set, so the image shows where it paints nothing.
    */
   public void setBackgroundImage(Image image, int position, Component view) {
      this.image = image;
      this.position = position;
      if (view instanceof JComponent) {
         ((JComponent) view).setOpaque(image == null);
      }
      getViewport().repaint();
   }

   /** The view (a table may fill the whole viewport) takes the colour too, behind its rows. */
   public void setBackgroundColor(Color color) {
      this.color = color;
      getViewport().setBackground(color);
      if (getViewport().getView() != null && color != null) {
         getViewport().getView().setBackground(color);
      }
      getViewport().repaint();
   }

   private void paintBackground(JViewport port, Graphics g) {
      int w = port.getWidth(), h = port.getHeight();
      g.setColor(color != null ? color : port.getBackground());
      g.fillRect(0, 0, w, h);
      int iw = image == null ? -1 : image.getWidth(null), ih = image == null ? -1 : image.getHeight(null);
      if (iw <= 0 || ih <= 0) {
         return;
      }
      if (position < 0) {
         for (int y = 0; y < h; y += ih) {
            for (int x = 0; x < w; x += iw) {
               g.drawImage(image, x, y, null);
            }
         }
         return;
      }
      int x = (w - iw) / 2, y = (h - ih) / 2;
      switch (position) {
         case SwingConstants.NORTH_WEST, SwingConstants.WEST, SwingConstants.SOUTH_WEST -> x = 0;
         case SwingConstants.NORTH_EAST, SwingConstants.EAST, SwingConstants.SOUTH_EAST -> x = w - iw;
         default -> { }
      }
      switch (position) {
         case SwingConstants.NORTH_WEST, SwingConstants.NORTH, SwingConstants.NORTH_EAST -> y = 0;
         case SwingConstants.SOUTH_WEST, SwingConstants.SOUTH, SwingConstants.SOUTH_EAST -> y = h - ih;
         default -> { }
      }
      g.drawImage(image, x, y, null);
   }
}

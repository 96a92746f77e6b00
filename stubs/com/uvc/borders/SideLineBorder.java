// Stand-in for the host framework's side line border: one-pixel lines on the chosen sides.
package com.uvc.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class SideLineBorder implements Border {
   private final boolean top, left, bottom, right;
   private final Color color;

   /** A null color follows the look and feel's separator color. */
   public SideLineBorder(boolean top, boolean left, boolean bottom, boolean right, Color color) {
      this.top = top;
      this.left = left;
      this.bottom = bottom;
      this.right = right;
      this.color = color;
   }

   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Color line = color != null ? color : UIManager.getColor("Separator.foreground");
      g.setColor(line != null ? line : Color.gray);
      if (top) {
         g.drawLine(x, y, x + width - 1, y);
      }
      if (left) {
         g.drawLine(x, y, x, y + height - 1);
      }
      if (bottom) {
         g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
      }
      if (right) {
         g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
      }
   }

   @Override
   public Insets getBorderInsets(Component c) {
      return new Insets(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0);
   }

   @Override
   public boolean isBorderOpaque() {
      return color != null;
   }
}

// Stand-in for the host's color square icon: a filled square with a darker outline.
package graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class ColorSquareIcon implements Icon {
   private final Color color;
   private final int size;

   public ColorSquareIcon(Color color, int size) {
      this.color = color;
      this.size = size;
   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(color);
      g.fillRect(x, y, size - 1, size - 1);
      g.setColor(color.darker());
      g.drawRect(x, y, size - 1, size - 1);
   }

   @Override
   public int getIconWidth() {
      return size;
   }

   @Override
   public int getIconHeight() {
      return size;
   }
}

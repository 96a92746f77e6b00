// Stand-in for the host's theme value parser: positions and colors from theme property texts.
package theme;

import java.awt.Color;
import javax.swing.SwingConstants;

public class ThemeValues {
   /** Position meaning "repeat the image over the whole area". */
   private static final int TILE = -1;

   private static final String[] NAMES = {"center", "top", "topright", "right", "bottomright", "bottom", "bottomleft", "left", "topleft"};

   /**
    * A SwingConstants compass value (CENTER 0, NORTH 1 ... NORTH_WEST 8) or TILE, from a name such as
    * "center", "top-right", "north_east", "tile" or a number. null or unknown gives SOUTH_EAST.
    */
   public static int parsePosition(String text) {
      if (text == null) {
         return SwingConstants.SOUTH_EAST;
      }
      String s = text.trim().toLowerCase().replaceAll("[-_ ]", "").replace("north", "top").replace("south", "bottom")
            .replace("east", "right").replace("west", "left");
      if (s.equals("tile")) {
         return TILE;
      }
      for (int i = 0; i < NAMES.length; i++) {
         if (NAMES[i].equals(s)) {
            return i;
         }
      }
      try {
         return Integer.parseInt(s);
      } catch (NumberFormatException e) {
         return SwingConstants.SOUTH_EAST;
      }
   }

   /** "#rrggbb", "0xrrggbb" or "r,g,b"; null or unreadable text gives null. */
   public static Color parseColor(String text) {
      if (text == null || text.isBlank()) {
         return null;
      }
      try {
         String[] parts = text.split(",");
         if (parts.length == 3) {
            return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
         }
         return Color.decode(text.trim());
      } catch (IllegalArgumentException e) {
         return null;
      }
   }
}

// Stand-in for the host framework's category record: a user's category (code, name, icon colour index).
package com.uvc.data;

import com.uvc.services.GlobalPoolInterface;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import javax.swing.Icon;

public class CategoryData {
   public enum ViewType {INVOICE}

   /** Icon index -> colour of the category's square. */
   static final Color[] COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
         Color.MAGENTA, Color.PINK, Color.GRAY};

   public final int code;
   public final String name;
   public final int icon;

   public CategoryData(int code, String name, int icon) {
      this.code = code;
      this.name = name;
      this.icon = icon;
   }

   /** The user's categories from the categories table, by name; empty on failure. */
   public static CategoryData[] load(GlobalPoolInterface pool, int userCode) {
      ArrayList<CategoryData> list = new ArrayList<>();
      try (PreparedStatement ps = pool.getConnection().prepareStatement("SELECT code, name, icon FROM categories WHERE user_code = ? ORDER BY name")) {
         ps.setInt(1, userCode);
         ResultSet rs = ps.executeQuery();
         while (rs.next()) {
            list.add(new CategoryData(rs.getInt(1), rs.getString(2), rs.getInt(3)));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return list.toArray(new CategoryData[0]);
   }

   /**
    * The categories of all that links names (case-insensitive, trimmed), in the order of links.
    * With single the whole of links is one name, otherwise it is split on commas. Never null.
    */
   public static CategoryData[] getCategoriesFromString(CategoryData[] all, String links, boolean single) {
      ArrayList<CategoryData> found = new ArrayList<>();
      if (all != null && links != null) {
         for (String part : single ? new String[]{links} : links.split(",")) {
            for (CategoryData c : all) {
               if (c.name != null && c.name.trim().equalsIgnoreCase(part.trim()) && !found.contains(c)) {
                  found.add(c);
               }
            }
         }
      }
      return found.toArray(new CategoryData[0]);
   }

   /** One 10-pixel coloured square per category, as many as fit in maxWidth; null for none. */
   public static Icon getIcon(CategoryData[] categories, int maxWidth) {
      if (categories == null || categories.length == 0) {
         return null;
      }
      int count = Math.max(1, Math.min(categories.length, (maxWidth + 2) / 12));
      return new Icon() {
         public void paintIcon(Component c, Graphics g, int x, int y) {
            for (int i = 0; i < count; i++) {
               g.setColor(COLORS[Math.abs(categories[i].icon) % COLORS.length]);
               g.fillRect(x + i * 12, y, 10, 10);
               g.setColor(Color.DARK_GRAY);
               g.drawRect(x + i * 12, y, 9, 9);
            }
         }

         public int getIconWidth() {
            return count * 12 - 2;
         }

         public int getIconHeight() {
            return 10;
         }
      };
   }

   @Override
   public String toString() {
      return name;
   }
}

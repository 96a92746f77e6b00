// Stand-in for the page layout library's line style (table borders).
package com.klg.jclass.page;

import java.awt.Color;

public class JCDrawStyle implements Cloneable {
   public static final JCDrawStyle LINE = new JCDrawStyle(1);
   public static final JCDrawStyle BLANK = new JCDrawStyle(0);
   public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(2);

   final double width;
   Color color = Color.BLACK;

   private JCDrawStyle(double width) {
      this.width = width;
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }
   }

   public void setForegroundColor(Color color) {
      this.color = color;
   }
}

// Stand-in for the page layout library's text style: font, size, weight, alignment and colour.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Font;

public class JCTextStyle implements Cloneable {
   static final int LEFT = 0, CENTER = 3, RIGHT = 4;
   public static final JCTextStyle NORMAL = new JCTextStyle(Font.PLAIN);
   public static final JCTextStyle BOLD = new JCTextStyle(Font.BOLD);

   String family = "SansSerif";
   double size = 10;
   int style;
   int alignment = LEFT;
   Color color = Color.BLACK;
   private boolean immutable;

   private JCTextStyle(int style) {
      this.style = style;
      immutable = true;
   }

   /** A mutable copy, also of an immutable style. */
   @Override
   public Object clone() {
      try {
         JCTextStyle copy = (JCTextStyle) super.clone();
         copy.immutable = false;
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }
   }

   public void makeImmutable() {
      immutable = true;
   }

   private void check() {
      if (immutable) {
         throw new IllegalStateException("text style is immutable");
      }
   }

   public void setFontFamily(String family) {
      check();
      this.family = family;
   }

   public void setPointSize(double size) {
      check();
      this.size = size;
   }

   /** 0 plain, 1 bold (as java.awt.Font). */
   public void setFontStyle(int style) {
      check();
      this.style = style;
   }

   /** 3 centre, 4 right, anything else left. */
   public void setAlignment(int alignment) {
      check();
      this.alignment = alignment;
   }

   public void setColor(Color color) {
      check();
      this.color = color;
   }

   Font font() {
      return new Font(family, style & (Font.BOLD | Font.ITALIC), 1).deriveFont((float) size);
   }
}

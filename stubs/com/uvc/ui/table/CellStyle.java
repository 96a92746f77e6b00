// Stand-in for the host framework's cell style: colours, icon, font and flags a cell renderer uses.
package com.uvc.ui.table;

import java.awt.Color;
import java.awt.Font;
import javax.swing.Icon;

public class CellStyle {
   public Color background;
   public Color foreground;
   public Icon icon;
   public Font font;
   public boolean editable;
   /** Shown in bold, as a group or folder row. */
   public boolean folder;

   public CellStyle(CellStyle style) {
      this(style.background, style.foreground, style.icon, style.font, style.editable, style.folder);
   }

   public CellStyle(Color background, Color foreground, Icon icon, Font font, boolean editable, boolean folder) {
      this.background = background;
      this.foreground = foreground;
      this.icon = icon;
      this.font = font;
      this.editable = editable;
      this.folder = folder;
   }
}

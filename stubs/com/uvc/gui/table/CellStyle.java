// Stand-in for the host framework's cell style under its gui name (background and icon).
package com.uvc.gui.table;

import java.awt.Color;
import javax.swing.ImageIcon;

public class CellStyle extends com.uvc.ui.table.CellStyle {
   public CellStyle(Color background, ImageIcon icon) {
      super(background, null, icon, null, true, false);
   }
}

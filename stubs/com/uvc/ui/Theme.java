// Stand-in for the host framework's theme: colours of the current look.
package com.uvc.ui;

import java.awt.Color;
import javax.swing.UIManager;

public class Theme {
   public static Color getGridColor() {
      Color color = UIManager.getColor("Table.gridColor");
      return color != null ? color : Color.lightGray;
   }
}

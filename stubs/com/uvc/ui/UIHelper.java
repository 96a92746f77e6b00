// Stand-in for the host framework's UI helpers.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import javax.swing.JPopupMenu;

public class UIHelper {
   /** Each RGB part times factor, kept within 0-255; alpha stays. */
   public static Color scaleColor(Color color, float factor) {
      return new Color(scale(color.getRed(), factor), scale(color.getGreen(), factor), scale(color.getBlue(), factor), color.getAlpha());
   }

   private static int scale(int part, float factor) {
      return Math.max(0, Math.min(255, Math.round(part * factor)));
   }

   /** point is in the invoker's coordinates. */
   public static void showPopup(JPopupMenu popup, Component invoker, Point point) {
      popup.show(invoker, point.x, point.y);
   }

   public static boolean isDeleteKey(int keyCode) {
      return keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
   }

   /** The host's large-icon display option; the stand-in host has none, so it is always off. */
   public static boolean isLargeIcons() {
      return false;
   }
}

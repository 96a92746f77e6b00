// Stand-in for the host framework's styled combo box: a JComboBox whose popup may be wider than itself.
package com.uvc.ui;

import java.awt.Dimension;
import javax.swing.JComboBox;

public class StyledComboBox extends JComboBox {
   private int popupWidth;
   private boolean layingOut;

   /** The popup list is at least this wide (0 = as wide as the combo). */
   public void setPopupWidth(int width) {
      popupWidth = width;
   }

   @Override
   public void doLayout() {
      layingOut = true;
      try {
         super.doLayout();
      } finally {
         layingOut = false;
      }
   }

   /** The popup takes its width from getSize(), so only outside layout the wider width shows. */
   @Override
   public Dimension getSize() {
      Dimension size = super.getSize();
      if (!layingOut && popupWidth > size.width) {
         size.width = popupWidth;
      }
      return size;
   }
}

// Stand-in for the host framework's wide combo box: its popup may be wider than the box.
package com.uvc.ui;

import java.awt.Dimension;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WideComboBox extends JComboBox {
   private int popupWidth;
   private boolean showingPopup;

   public WideComboBox() {
      addPopupMenuListener(new PopupMenuListener() {
         public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // the popup takes its width from getSize while it is being shown
            showingPopup = true;
            SwingUtilities.invokeLater(() -> showingPopup = false);
         }

         public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         }

         public void popupMenuCanceled(PopupMenuEvent e) {
         }
      });
   }

   /** The popup list is at least this wide (0 = as wide as the box). */
   public void setPopupWidth(int width) {
      this.popupWidth = width;
   }

   @Override
   public Dimension getSize() {
      Dimension size = super.getSize();
      if (showingPopup) {
         size.width = Math.max(size.width, popupWidth);
      }
      return size;
   }
}

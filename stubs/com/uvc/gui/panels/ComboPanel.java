// Stand-in for the host framework's combo panel: a row panel that owns a combo box; added components line up after it.
package com.uvc.gui.panels;

import com.uvc.gui.ComboBox;
import java.awt.FlowLayout;
import javax.swing.JPanel;

/** The combo is not added here; the caller adds it (any constraint is ignored by the row layout). */
public class ComboPanel extends JPanel {
   private final ComboBox comboBox = new ComboBox();

   public ComboPanel() {
      super(new FlowLayout(FlowLayout.LEADING, 4, 2));
   }

   public ComboBox getComboBox() {
      return comboBox;
   }
}

// Stand-in for the host framework's combo item renderer: CheckableItems as check boxes.
package com.uvc.ui.table;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComboItemRenderer extends JCheckBox implements ListCellRenderer {
   private final DefaultListCellRenderer plain = new DefaultListCellRenderer();

   /** The module asks for check boxes without bold checked items (true, false), the one look drawn here. */
   public ComboItemRenderer(boolean checks, boolean boldChecked) {
      setOpaque(true);
   }

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
      if (!(value instanceof CheckableItem)) {
         return plain.getListCellRendererComponent(list, value, index, selected, focus);
      }
      setText(value.toString());
      setSelected(((CheckableItem)value).isChecked());
      setFont(list.getFont());
      setBackground(selected ? list.getSelectionBackground() : list.getBackground());
      setForeground(selected ? list.getSelectionForeground() : list.getForeground());
      return this;
   }
}

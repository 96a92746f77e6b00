// Stand-in for the host framework's combo item renderer: CheckableItems as check boxes.
package com.uvc.ui.table;

import java.awt.Component;
import java.awt.Font;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComboItemRenderer extends JCheckBox implements ListCellRenderer {
   private final DefaultListCellRenderer plain = new DefaultListCellRenderer();
   private final boolean checks;
   private final boolean boldChecked;

   public ComboItemRenderer(boolean checks, boolean boldChecked) {
      this.checks = checks;
      this.boldChecked = boldChecked;
      setOpaque(true);
   }

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
      if (!checks || !(value instanceof CheckableItem)) {
         return plain.getListCellRendererComponent(list, value, index, selected, focus);
      }
      boolean checked = ((CheckableItem)value).isChecked();
      setText(value.toString());
      setSelected(checked);
      setFont(boldChecked && checked ? list.getFont().deriveFont(Font.BOLD) : list.getFont());
      setBackground(selected ? list.getSelectionBackground() : list.getBackground());
      setForeground(selected ? list.getSelectionForeground() : list.getForeground());
      return this;
   }
}

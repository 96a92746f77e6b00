// Stand-in for the host framework's combo cell editor: a table editor around the shared item combo.
package com.uvc.gui;

import com.uvc.ui.ComboBox;
import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

public class ComboCellEditor extends DefaultCellEditor {
   private final ComboBox combo;
   private final boolean selectText;

   public ComboCellEditor(ComboBox combo, boolean singleClick, boolean selectText) {
      super(combo);
      this.combo = combo;
      this.selectText = selectText;
      setClickCountToStart(singleClick ? 1 : 2);
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      Component c = super.getTableCellEditorComponent(table, value, selected, row, column);
      if (selectText && combo.isEditable()) {
         combo.getEditor().selectAll();
      }
      return c;
   }
}

// Stand-in for the host framework's combo cell editor: a table editor around the shared item combo.
package com.uvc.gui;

import com.uvc.ui.ComboBox;
import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

public class ComboCellEditor extends DefaultCellEditor {
   private final ComboBox combo;

   /** The module always asks for the typed text to be selected when editing starts (selectText true). */
   public ComboCellEditor(ComboBox combo, boolean singleClick, boolean selectText) {
      super(combo);
      this.combo = combo;
      setClickCountToStart(singleClick ? 1 : 2);
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      Component c = super.getTableCellEditorComponent(table, value, selected, row, column);
      if (combo.isEditable()) {
         combo.getEditor().selectAll();
      }
      return c;
   }
}

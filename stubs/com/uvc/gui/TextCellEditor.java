// Stand-in for the host framework's text cell editor: edits text and gives back a value of the column's class.
package com.uvc.gui;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

/**
 * Float and BigDecimal columns (the module's number columns) get a parsed number ("$1,234.50"
 * reads as 1234.50); text that does not parse keeps the editor open with a red border.
 */
public class TextCellEditor extends DefaultCellEditor {
   private final CellTextField field;
   private final boolean selectAll;
   private Class type = String.class;
   private Object value;

   /** The module never asks for empty text as null (emptyAsNull is false): empty number text does not parse. */
   public TextCellEditor(CellTextField field, boolean singleClick, boolean selectAll, boolean emptyAsNull) {
      super(field);
      this.field = field;
      this.selectAll = selectAll;
      setClickCountToStart(singleClick ? 1 : 2);
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object v, boolean selected, int row, int column) {
      type = table.getColumnClass(column);
      field.setBorder(new LineBorder(Color.black));
      Component c = super.getTableCellEditorComponent(table, v, selected, row, column);
      if (v instanceof Float && (Float)v % 1 == 0) {
         field.setText(Integer.toString(((Float)v).intValue()));
      }
      if (selectAll) {
         field.selectAll();
      }
      return c;
   }

   @Override
   public boolean stopCellEditing() {
      String text = field.getText();
      try {
         value = parse(text);
      } catch (NumberFormatException e) {
         field.setBorder(new LineBorder(Color.red));
         return false;
      }
      return super.stopCellEditing();
   }

   private Object parse(String text) {
      if (!Number.class.isAssignableFrom(type)) {
         return text;
      }
      String n = text.replaceAll("[^0-9.,-]", "");
      n = n.indexOf('.') < 0 && n.indexOf(',') >= 0 ? n.replace(',', '.') : n.replace(",", "");
      return type == Float.class ? Float.valueOf(n) : new BigDecimal(n);
   }

   @Override
   public Object getCellEditorValue() {
      return value;
   }
}

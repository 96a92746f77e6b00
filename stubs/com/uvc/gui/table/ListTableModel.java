// Stand-in for the host framework's list table model: one row object per table row, cells from getCellValue.
package com.uvc.gui.table;

import com.uvc.gui.model.ColumnDefinition;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class ListTableModel extends AbstractTableModel {
   private final JTable table;
   private List rows = new ArrayList();
   private ColumnDefinition[] columns = new ColumnDefinition[0];

   public ListTableModel(JTable table) {
      this.table = table;
   }

   /** The value shown for column of one row object. */
   public abstract Object getCellValue(Object row, int column);

   public List getRows() {
      return rows;
   }

   /** Replaces the rows; an edit in progress is dropped. */
   public void setRows(List rows) {
      if (table.isEditing()) {
         table.getCellEditor().cancelCellEditing();
      }
      this.rows = rows;
      fireTableDataChanged();
   }

   public void setColumns(ColumnDefinition[] columns) {
      this.columns = columns;
      fireTableStructureChanged();
   }

   public void notifyRowsInserted(int first, int last) {
      fireTableRowsInserted(first, last);
   }

   @Override
   public int getRowCount() {
      return rows.size();
   }

   @Override
   public int getColumnCount() {
      return columns.length;
   }

   @Override
   public Object getValueAt(int row, int column) {
      return getCellValue(rows.get(row), column);
   }
}

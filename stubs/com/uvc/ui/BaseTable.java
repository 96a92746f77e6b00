// Stand-in for the host framework's base table: optional striped rows and a width for auto-created columns.
package com.uvc.ui;

import com.uvc.gui.EditableTable;
import java.awt.Color;
import java.awt.Component;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

public class BaseTable extends EditableTable {
   private boolean stripedRows = true;
   private int defaultColumnWidth = 75;

   public void setStripedRows(boolean striped) {
      this.stripedRows = striped;
      repaint();
   }

   /** Width of columns created from the model; fill makes the columns fill the table's width. */
   public void setDefaultColumnWidth(int width, boolean fill) {
      this.defaultColumnWidth = width;
      setAutoResizeMode(fill ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
   }

   @Override
   public void createDefaultColumnsFromModel() {
      super.createDefaultColumnsFromModel();
      for (int c = 0; c < getColumnModel().getColumnCount(); c++) {
         getColumnModel().getColumn(c).setPreferredWidth(defaultColumnWidth);
      }
   }

   /** Other cells of the row may follow the edited one (totals), so all are drawn again. */
   @Override
   public void editingStopped(ChangeEvent e) {
      super.editingStopped(e);
      repaint();
   }

   @Override
   public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
      Component c = super.prepareRenderer(renderer, row, column);
      if (stripedRows && !isRowSelected(row)) {
         Color bg = getBackground();
         c.setBackground(row % 2 == 0 ? bg : new Color(Math.max(bg.getRed() - 12, 0), Math.max(bg.getGreen() - 12, 0), Math.max(bg.getBlue() - 6, 0)));
      }
      return c;
   }
}

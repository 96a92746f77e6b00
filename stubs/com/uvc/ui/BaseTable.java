// Stand-in for the host framework's base table: an EditableTable that draws all rows again after an edit.
package com.uvc.ui;

import com.uvc.gui.EditableTable;
import javax.swing.event.ChangeEvent;

public class BaseTable extends EditableTable {
   /** Rows are never striped here; the module only turns striping off. */
   public void setStripedRows(boolean striped) {
   }

   /**
    * fill makes the columns fill the table's width. width is for columns made from the model,
    * which the module's table does not make (it takes its columns from its header).
    */
   public void setDefaultColumnWidth(int width, boolean fill) {
      setAutoResizeMode(fill ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
   }

   /** Other cells of the row may follow the edited one (totals), so all are drawn again. */
   @Override
   public void editingStopped(ChangeEvent e) {
      super.editingStopped(e);
      repaint();
   }
}

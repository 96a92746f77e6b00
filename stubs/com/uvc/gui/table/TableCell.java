// Stand-in for the host framework's tree table cell (same as the ui cell value).
package com.uvc.gui.table;

import com.uvc.ui.table.CellValue;

public class TableCell extends CellValue {
   public TableCell(String text, CellStyle style, Object value) {
      super(text, style, value);
   }
}

// Stand-in for the host framework's column descriptor under its gui name, with its editor first.
package com.uvc.gui.model;

import com.uvc.gui.TextCellEditor;
import com.uvc.ui.table.ColumnDef;

public class ColumnDefinition extends ColumnDef {
   public ColumnDefinition(TextCellEditor editor, String title, int width, int align, boolean visible) {
      super(null, title, width, align, visible);
      this.editor = editor;
   }
}

// Stand-in for the host framework's table cell value: shown text, style and the value behind it.
package com.uvc.ui.table;

import com.uvc.gui.model.ChoiceValue;

public class CellValue extends ChoiceValue {
   public String text;
   public CellStyle style;

   public CellValue(String text, CellStyle style, Object value) {
      this.text = text;
      this.style = style;
      this.value = value;
   }

   @Override
   public String toString() {
      return text == null ? "" : text;
   }
}

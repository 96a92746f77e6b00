// Stand-in for the host framework's cell text field: the text field of a table's cell editor.
package com.uvc.gui;

import javax.swing.JTextField;

public class CellTextField extends JTextField {
   public CellTextField(EditableTable table) {
      setFont(table.getFont());
   }
}

// Stand-in for the host framework's text field cell editor: edits a cell's text in an EditorTextField.
package com.uvc.ui;

import javax.swing.DefaultCellEditor;

public class TextFieldCellEditor extends DefaultCellEditor {
   public TextFieldCellEditor(EditorTextField field) {
      super(field);
   }
}

// Stand-in for the host framework's editor text field: the text field of an in-place text editor.
package com.uvc.ui;

import javax.swing.JTextField;

public class EditorTextField extends JTextField {
   public EditorTextField(TextEditSupport support) {
   }
}

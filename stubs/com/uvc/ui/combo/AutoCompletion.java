// Stand-in for the host framework's combo auto completion: typed text completes to the first matching item.
package com.uvc.ui.combo;

import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Typing at the end of the text fills in the rest of the first item starting with it (the filled
 * part is selected, so the next key replaces it). The editor gives back the item whose text was
 * typed, not the text, so the combo selects that item.
 */
public class AutoCompletion {
   public static void install(JComboBox combo) {
      if (combo.getClientProperty(AutoCompletion.class) != null) {
         return;
      }
      combo.putClientProperty(AutoCompletion.class, Boolean.TRUE);
      combo.setEditable(true);
      ComboBoxEditor inner = combo.getEditor();
      if (!(inner.getEditorComponent() instanceof JTextComponent)) {
         return;
      }
      JTextComponent field = (JTextComponent)inner.getEditorComponent();
      field.setDocument(new PlainDocument() {
         private boolean completing;

         @Override
         public void insertString(int offset, String text, AttributeSet a) throws BadLocationException {
            super.insertString(offset, text, a);
            String typed = getText(0, getLength());
            if (completing || typed.isEmpty() || offset + text.length() != getLength()) {
               return;
            }
            Object match = find(combo.getModel(), typed, false);
            if (match == null || match.toString().length() <= typed.length()) {
               return;
            }
            completing = true;
            try {
               super.insertString(getLength(), match.toString().substring(typed.length()), a);
            } finally {
               completing = false;
            }
            field.setCaretPosition(getLength());
            field.moveCaretPosition(typed.length());
         }
      });
      combo.setEditor(new ComboBoxEditor() {
         public Component getEditorComponent() {
            return inner.getEditorComponent();
         }

         public void setItem(Object item) {
            inner.setItem(item);
         }

         public Object getItem() {
            Object item = inner.getItem();
            Object match = item instanceof String ? find(combo.getModel(), (String)item, true) : null;
            return match != null ? match : item;
         }

         public void selectAll() {
            inner.selectAll();
         }

         public void addActionListener(ActionListener l) {
            inner.addActionListener(l);
         }

         public void removeActionListener(ActionListener l) {
            inner.removeActionListener(l);
         }
      });
   }

   /** The item whose text equals text, or (unless exact) the first one starting with it; case is ignored. */
   static Object find(ComboBoxModel model, String text, boolean exact) {
      Object first = null;
      for (int i = 0; i < model.getSize(); i++) {
         Object item = model.getElementAt(i);
         String s = item == null ? "" : item.toString();
         if (s.equalsIgnoreCase(text)) {
            return item;
         }
         if (first == null && !exact && s.regionMatches(true, 0, text, 0, text.length())) {
            first = item;
         }
      }
      return first;
   }
}

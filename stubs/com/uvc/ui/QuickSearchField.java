// Stand-in for the host framework's quick search field: Enter sends the quick-find command to its owner.
package com.uvc.ui;

import java.awt.Container;
import java.awt.event.ActionListener;
import javax.swing.JTextField;

public class QuickSearchField extends JTextField {
   /** The command the owner's actionPerformed tests for (the module's literal, by identity). */
   private static final String COMMAND = "QuickFindAction";

   private QuickSearchField(ActionListener owner) {
      super(15);
      setActionCommand(COMMAND);
      addActionListener(owner);
   }

   public static QuickSearchField create(ActionListener owner, Object unused) {
      return new QuickSearchField(owner);
   }

   /** A new field for the current look and feel, with the same text, in this field's place. */
   public QuickSearchField recreate(ActionListener owner) {
      QuickSearchField field = new QuickSearchField(owner);
      field.setText(getText());
      field.setVisible(isVisible());
      Container parent = getParent();
      int index = parent.getComponentZOrder(this);
      parent.remove(this);
      parent.add(field, index);
      parent.revalidate();
      return field;
   }

   public void clear() {
      setText("");
   }
}

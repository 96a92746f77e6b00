// Stand-in for the host framework's length-limited document: a PlainDocument refusing text beyond a length.
package com.uvc.ui;

import java.awt.Toolkit;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Inserts keep only the characters that fit within maxLength (with a beep when some are cut). */
public class LimitedDocument extends PlainDocument {
   private final int maxLength;

   /** The flag is a host option the stand-in does not use. */
   public LimitedDocument(int maxLength, boolean flag) {
      this.maxLength = maxLength;
   }

   @Override
   public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) {
         return;
      }
      int room = Math.max(0, maxLength - getLength());
      if (str.length() > room) {
         Toolkit.getDefaultToolkit().beep();
         str = str.substring(0, room);
      }
      if (!str.isEmpty()) {
         super.insertString(offs, str, a);
      }
   }
}

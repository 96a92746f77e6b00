// Stand-in for the host framework's link button: a JButton drawn as a hyperlink.
package com.uvc.ui.buttons;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import javax.swing.JButton;

public class LinkButton extends JButton {
   public LinkButton() {
      setBorderPainted(false);
      setContentAreaFilled(false);
      setFocusPainted(false);
      setMargin(new Insets(0, 0, 0, 0));
      setForeground(new Color(0, 70, 200));
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   }

   /** There is one style; the number is a host layout option the stand-in does not use. */
   public LinkButton(ButtonStyle style, int option) {
      this();
   }
}

// Stand-in for the host framework's flat button: a JButton without a painted focus ring.
package com.uvc.ui;

import java.awt.Insets;
import javax.swing.JButton;

public class FlatButton extends JButton {
   public FlatButton() {
      setFocusPainted(false);
      setMargin(new Insets(2, 4, 2, 4));
   }
}

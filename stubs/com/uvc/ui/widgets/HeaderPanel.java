// Stand-in for the host framework's header panel: a plain JPanel at the top of a view.
package com.uvc.ui.widgets;

import javax.swing.JPanel;

public class HeaderPanel extends JPanel {
   /**
    * flag1 is a host styling option the stand-in does not draw. The module passes flag2 true: the
    * panel starts hidden until its owner shows it (the list's find panel, shown by the Find toggle).
    */
   public HeaderPanel(boolean flag1, boolean flag2) {
      setVisible(false);
   }
}

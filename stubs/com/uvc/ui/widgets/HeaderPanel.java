// Stand-in for the host framework's header panel: a plain JPanel at the top of a view.
package com.uvc.ui.widgets;

import javax.swing.JPanel;

public class HeaderPanel extends JPanel {
   /** The two flags are host styling options the stand-in does not draw. */
   public HeaderPanel(boolean flag1, boolean flag2) {
   }
}

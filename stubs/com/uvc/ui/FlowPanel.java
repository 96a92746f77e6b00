// Stand-in for the host framework's flow panel: a panel with a FlowLayout.
package com.uvc.ui;

import java.awt.FlowLayout;

public class FlowPanel extends AppPanel {
   /** tight: no gaps between or around the components. */
   public FlowPanel(boolean tight, int align) {
      setLayout(tight ? new FlowLayout(align, 0, 0) : new FlowLayout(align));
   }
}

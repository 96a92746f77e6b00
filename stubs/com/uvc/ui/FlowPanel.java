// Stand-in for the host framework's flow panel: a panel with a FlowLayout.
package com.uvc.ui;

import java.awt.FlowLayout;

public class FlowPanel extends AppPanel {
   /** No gaps between or around the components: the module always asks for tight. */
   public FlowPanel(boolean tight, int align) {
      setLayout(new FlowLayout(align, 0, 0));
   }
}

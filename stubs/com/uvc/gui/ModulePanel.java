// Stand-in for the host framework's module panel: a plain JPanel.
package com.uvc.gui;

import javax.swing.JPanel;

public class ModulePanel extends JPanel {
   public ModulePanel(boolean doubleBuffered) {
      super(doubleBuffered);
   }
}

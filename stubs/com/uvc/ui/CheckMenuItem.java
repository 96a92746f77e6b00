// Stand-in for the host framework's check menu item: a JCheckBoxMenuItem built from an Action.
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class CheckMenuItem extends JCheckBoxMenuItem {
   public CheckMenuItem(Action action) {
      super(action);
   }
}

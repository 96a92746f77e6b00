// Stand-in for the host framework's radio menu item: a JRadioButtonMenuItem built from an Action.
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class RadioActionMenuItem extends JRadioButtonMenuItem {
   public RadioActionMenuItem(Action action) {
      super(action);
   }
}

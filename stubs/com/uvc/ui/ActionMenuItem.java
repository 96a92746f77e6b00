// Stand-in for the host framework's action menu item: a JMenuItem built from an Action.
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem {
   public ActionMenuItem(Action action) {
      super(action);
   }

   /** The flag is a host display option (an ellipsis item); the text comes from the action either way. */
   public ActionMenuItem(Action action, boolean flag) {
      super(action);
   }
}

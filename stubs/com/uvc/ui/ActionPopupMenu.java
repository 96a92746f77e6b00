// Stand-in for the host framework's popup menu of actions.
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ActionPopupMenu extends JPopupMenu {
}

// Stand-in for the host framework's menu.
package com.uvc.ui;

import javax.swing.JMenu;

public class AppMenu extends JMenu {
}

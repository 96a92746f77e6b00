// Stand-in for the host framework's menu item with a named icon.
package com.uvc.ui;

import javax.swing.JMenuItem;

public class AppMenuItem extends JMenuItem implements IconHolder {
}

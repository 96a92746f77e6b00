// Stand-in for the host framework's toolbar separator.
package com.uvc.ui;

import javax.swing.JToolBar;

public class ToolbarSeparator extends JToolBar.Separator {
}

// Stand-in for the host framework's quick links header: a separator line above a module's links.
package com.uvc.ui;

import javax.swing.JSeparator;

public class QuickLinkHeader extends JSeparator {
}

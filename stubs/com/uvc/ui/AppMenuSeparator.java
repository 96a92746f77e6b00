// Stand-in for the host framework's AppMenuSeparator: a MenuSeparator.
package com.uvc.ui;

public class AppMenuSeparator extends MenuSeparator {
}

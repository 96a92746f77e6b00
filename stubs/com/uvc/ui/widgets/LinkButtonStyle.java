// Stand-in for the host framework's link button styles.
package com.uvc.ui.widgets;

public enum LinkButtonStyle {
   STANDARD
}

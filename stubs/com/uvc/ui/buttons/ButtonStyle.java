// Stand-in for the host framework's button styles.
package com.uvc.ui.buttons;

public enum ButtonStyle {
   LINK
}

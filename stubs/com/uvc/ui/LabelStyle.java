// Stand-in for the host framework's label styles.
package com.uvc.ui;

public enum LabelStyle {
   STATUS
}

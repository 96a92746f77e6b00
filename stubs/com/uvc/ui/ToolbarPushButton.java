// Stand-in for the host framework's push toolbar button: a ToolbarButton.
package com.uvc.ui;

public class ToolbarPushButton extends ToolbarButton {
}

// Stand-in for the host framework's ToolbarToggleButton: a ToggleToolbarButton.
package com.uvc.ui;

public class ToolbarToggleButton extends ToggleToolbarButton {
}

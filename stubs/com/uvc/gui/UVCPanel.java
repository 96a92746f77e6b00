// Stand-in for the host framework's gui panel: the ui AppPanel under another name.
package com.uvc.gui;

import com.uvc.ui.AppPanel;

public class UVCPanel extends AppPanel {
}

// Stand-in for the host framework's base panel: a plain AppPanel.
package com.uvc.ui;

public class BasePanel extends AppPanel {
}

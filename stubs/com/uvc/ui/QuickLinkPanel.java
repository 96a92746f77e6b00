// Stand-in for the host framework's quick links panel: a plain AppPanel.
package com.uvc.ui;

public class QuickLinkPanel extends AppPanel {
}

// Stand-in for the host framework's contract of a module shown as a panel.
package com.uvc.module;

import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public interface PluggableModulePanelInterface {
   enum TitleAndIconType { TABVIEW, MEDIUM, SPCIALVIEW, DUALVIEW, MINIVIEW, LARGE }

   JPanel getPanel();

   /** Added by the host to getPanel() as its ComponentListener. */
   ComponentListener getPanelListener();
}

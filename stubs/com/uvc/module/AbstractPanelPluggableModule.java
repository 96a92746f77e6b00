// Stand-in for the host framework's base class of a module shown as a panel.
package com.uvc.module;

import javax.swing.JPanel;

public abstract class AbstractPanelPluggableModule extends JPanel implements PluggableModuleInterface, PluggableModulePanelInterface {
}

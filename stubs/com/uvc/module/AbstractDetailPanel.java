// Stand-in for the host framework's base of a panel shown in its own detail window.
package com.uvc.module;

import com.uvc.services.WindowInterface;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class AbstractDetailPanel extends JPanel implements PluggablePanelInterface {
   /** The window showing this panel; set by the host before initialize. */
   public WindowInterface parentInterface;
   public Frame parentFrame;

   public void initialize(Window parent, Object data) {
      if (this.parentFrame == null && parent instanceof Frame) {
         this.parentFrame = (Frame)parent;
      }
   }

   public Component getPanel() {
      return this;
   }

   /** The window is closing; false keeps it open. save asks about unsaved changes. */
   public abstract boolean componentClosing(boolean save);

   /** The window has come on screen. */
   public abstract void componentShown();

   public abstract ImageIcon getIcon(IconType type);
}

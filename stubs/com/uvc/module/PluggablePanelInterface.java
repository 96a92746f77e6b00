// Stand-in for the host framework's pluggable panel contract (preference, print and detail panels).
package com.uvc.module;

import java.awt.Component;
import java.awt.Window;

public interface PluggablePanelInterface {
   enum IconType { SMALL }

   void initialize(Window parent, Object data);

   boolean doOk(boolean apply);

   String getTitle();

   Component getPanel();
}

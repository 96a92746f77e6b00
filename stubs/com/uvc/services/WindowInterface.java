// Stand-in for the host framework's detail window contract.
package com.uvc.services;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;

import java.awt.Component;

public interface WindowInterface {
   void setMenuItems(ModuleActionComponentData[] items);

   void setToolbarItems(ModuleActionComponentData[] items);

   void setTitle(String title);

   /** save true asks the panel about unsaved changes first. */
   void doClose(boolean save);

   void activate();

   void setGlassPane(Component glassPane);

   /** Places the window (from the registry's saved position) and shows it. */
   void setupWindowLocation(boolean show, int offset);

   AbstractDetailPanel getDetailPanel();
}

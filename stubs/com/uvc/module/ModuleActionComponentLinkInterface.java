// Stand-in for the host framework's contract of a module that offers link items to another module.
package com.uvc.module;

import com.uvc.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

public interface ModuleActionComponentLinkInterface {
   enum ItemType { MENU, POPUPMENU, TOOLBAR }

   ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object owner);

   void releaseModuleUILinkItems(ItemType type, Object owner);

   void updateModuleUILinkItems(ItemType type, Object owner, int userCode, Object[] items);

   /** items are the other module's selected records (ContactInfoData[] for contacts). */
   void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] items, SaveRunnable saveRunnable);
}

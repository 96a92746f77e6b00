// Stand-in for the host framework's save callback: another module learns what was saved for it.
package com.uvc.module;

import com.uvc.data.ModuleItemData;

public abstract class SaveRunnable implements Runnable {
   private ModuleItemData savedItemData;

   /** Set by the saving module just before run(). */
   public void setSavedModuleItemData(ModuleItemData itemData, Object item) {
      this.savedItemData = itemData;
   }

   public ModuleItemData getSavedModuleItemData() {
      return this.savedItemData;
   }
}

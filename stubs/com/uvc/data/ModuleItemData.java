// Stand-in for the host framework's reference to one module item (owner, record code) passed between modules.
package com.uvc.data;

public class ModuleItemData {
   private final int ownerUserCode;
   private final int tableRefCode;

   /** userCode, group and index are not kept: nothing reads them. */
   public ModuleItemData(int ownerUserCode, int userCode, int group, int tableRefCode, int index) {
      this.ownerUserCode = ownerUserCode;
      this.tableRefCode = tableRefCode;
   }

   public int getOwnerUserCode() {
      return this.ownerUserCode;
   }

   /** The item's record code. */
   public int getTableRefCode() {
      return this.tableRefCode;
   }
}

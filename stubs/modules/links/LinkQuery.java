// Stand-in for the host's links between module items: the links of one item, stored in the links table.
package modules.links;

import Invoice.ModuleItemKey;
import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import query.base.RemoteQueryBase;

/**
 * Rows: 0 link id, 1 linked module type, 2 linked item code, 3 link flags, 4 group, 5 index (the
 * order in which ModuleItemLoadTask hands them to the ModuleItemKey constructor).
 */
public class LinkQuery extends RemoteQueryBase {
   private final int moduleType;
   private final int itemCode;

   public LinkQuery(int mode, int version, int moduleType, int itemCode, int userCode, AbstractApplication app) {
      super(userCode, app, true, new String[0], new String[] {"GV_SelectModuleLinks"});
      this.moduleType = moduleType;
      this.itemCode = itemCode;
   }

   protected ResultSetInterface openResultSet() {
      RemoteProcedureInterface proc = globalPool.getRemoteProcedure("GV_SelectModuleLinks", 3, null);
      proc.setParamValue(0, moduleType);
      proc.setParamValue(1, itemCode);
      proc.setParamValue(2, userCode);
      if (proc.executeQuery(true) != 0) {
         proc.close();
         return null;
      }
      return proc;
   }

   /** The number of links stored for the user's items (-1 if the query failed). */
   public static int loadLinks(GlobalPoolInterface pool, int userCode) {
      RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_CountModuleLinks", 1, null);
      proc.setParamValue(0, userCode);
      int count = proc.executeQuery(true) == 0 && proc.moveNext() ? proc.getLong(0) : -1;
      proc.close();
      return count;
   }

   /** Inserts the link (linkId 0, which then gets the new id) or updates it; true on success. */
   public static boolean saveLink(GlobalPoolInterface pool, int mode, ModuleItemKey key) {
      RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_SaveModuleLink", 9, null);
      int[] values = {key.linkId, key.linkFlags, key.moduleType, key.invoiceId, key.type, key.code, key.invoiceUserCode,
            key.group, key.index};
      for (int i = 0; i < values.length; i++) {
         proc.setParamValue(i, values[i]);
      }
      int id = proc.executeSqlWithPKey();
      proc.close();
      if (id != 0) {
         key.linkId = id;
      }
      return id != 0;
   }
}

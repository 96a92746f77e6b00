// Stand-in for the host's attachment query: stored files of an owner (type 45 = the company logo).
package common.attachments;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import query.base.RemoteQueryBase;

/** Rows: 0 attachment code, 1 owner reference, 2 kind, 3 the file's bytes. */
public class AttachmentQuery extends RemoteQueryBase {
   private final int ownerType;
   private final String ownerRef;

   public AttachmentQuery(int mode, int version, int ownerType, String ownerRef, int userId, AbstractApplication app) {
      super(userId, app, true, new String[0], new String[] {"PROCTYPE_SelectBlobAttachment"});
      this.ownerType = ownerType;
      this.ownerRef = ownerRef;
   }

   protected ResultSetInterface openResultSet() {
      RemoteProcedureInterface proc = globalPool.getRemoteProcedure("PROCTYPE_SelectBlobAttachment", 2, null);
      proc.setParamValue(0, ownerType);
      proc.setParamValue(1, ownerRef);
      if (proc.executeQuery(true) != 0) {
         proc.close();
         return null;
      }
      return proc;
   }
}

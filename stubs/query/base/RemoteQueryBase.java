// Stand-in for the host's base of query objects: one remote procedure whose open result set is handed back.
package query.base;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

public abstract class RemoteQueryBase {
   protected final GlobalPoolInterface globalPool;
   protected final int userCode;

   protected RemoteQueryBase(int userCode, AbstractApplication app, boolean remote, String[] tables, String[] procNames) {
      this.globalPool = app.getGlobalPool();
      this.userCode = userCode;
   }

   /** The open result set (the caller closes it), or null when the query failed. */
   public ResultSetInterface execute() {
      return openResultSet();
   }

   protected abstract ResultSetInterface openResultSet();
}

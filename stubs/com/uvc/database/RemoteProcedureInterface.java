// Stand-in for the host framework's remote procedure: parameters in, then its own rows out.
package com.uvc.database;

/** The execute methods return 0 on success. */
public interface RemoteProcedureInterface extends ParamInterface, ResultSetInterface {
   int executeQuery(boolean hasResultSetRef);

   int executeSql(int mode);

   int executeSqlNoWait(int mode);

   /** Runs an insert and returns the new row's key, or 0 on failure. */
   int executeSqlWithPKey();

   void setShowWarningMessage(boolean show);
}

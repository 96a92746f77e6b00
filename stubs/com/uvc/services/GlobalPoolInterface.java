// Stand-in for the host framework's connection pool: remote procedures, the user, the local table cache.
package com.uvc.services;

import com.uvc.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

public interface GlobalPoolInterface {
   RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object unused);

   int getUserIDCode();

   boolean isDisconnected();

   boolean isWorkingOffline();

   boolean isLocalCachingEnabled();

   LocalCache getLocalDatabaseManager();

   /** The server's time as a local calendar; null gives null. */
   Calendar convertServerTimeToLocalTime(Date serverTime);

   /** The embedded database itself, for the other stand-ins that read the host's tables. */
   Connection getConnection();

   /** The local table cache: isLocalCachingEnabled() is false, so nothing is cached and nothing goes stale. */
   final class LocalCache {
      public LocalCache getTableManager() {
         return this;
      }

      /** Only called while local caching is enabled, which it never is here. */
      public void setTablesDirty(int userCode, String[] tables) {
      }
   }
}

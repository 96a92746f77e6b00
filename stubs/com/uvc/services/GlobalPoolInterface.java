// Stand-in for the host framework's connection pool: remote procedures, the user, the local table cache.
package com.uvc.services;

import com.uvc.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

   /** The local table cache. Nothing is cached here; it records which tables were marked dirty. */
   final class LocalCache {
      public final Set<String> dirtyTables = ConcurrentHashMap.newKeySet();

      public LocalCache getTableManager() {
         return this;
      }

      public void setTablesDirty(int userCode, String[] tables) {
         for (String table : tables) {
            dirtyTables.add(userCode + ":" + table);
         }
      }
   }
}

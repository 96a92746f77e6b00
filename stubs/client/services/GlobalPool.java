// Stand-in for the host's connection pool: an embedded H2 database plays the remote server.
package client.services;

import app.core.ModuleHost;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

public class GlobalPool implements GlobalPoolInterface, ModuleHost {
   private final String url;
   private final int userCode;
   private final LocalCache localCache = new LocalCache();
   /**
    * The notify flag is ignored in this stub; the handler only reopens the H2 connection if it is
    * closed and prints any failure rather than raising it.
    */
   private final ModuleHost.Connector connector = notify -> reconnect();
   private Connection connection;

   /** Opens the database, creating its tables, and fills a new one from db/data.sql. */
   public GlobalPool(String jdbcUrl, int userCode) {
      this.url = jdbcUrl;
      this.userCode = userCode;
      try {
         open();
      } catch (SQLException e) {
         throw new IllegalStateException("Cannot open database " + jdbcUrl + ": " + e.getMessage(), e);
      }
   }

   /** System property "invoice.db", else a file database under ~/.invoice-module/. */
   public static String defaultUrl() {
      return System.getProperty("invoice.db", "jdbc:h2:~/.invoice-module/invoice");
   }

   private synchronized void open() throws SQLException {
      if (connection != null && !connection.isClosed()) {
         return;
      }
      connection = DriverManager.getConnection(url, "sa", "");
      try (Statement st = connection.createStatement()) {
         st.execute("RUNSCRIPT FROM 'classpath:db/schema.sql' CHARSET 'UTF-8'");
         boolean empty;
         try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM products")) {
            empty = rs.next() && rs.getInt(1) == 0;
         }
         if (empty) {
            st.execute("RUNSCRIPT FROM 'classpath:db/data.sql' CHARSET 'UTF-8'");
         }
      }
   }

   private void reconnect() {
      try {
         open();
      } catch (SQLException e) {
         System.err.println("Reconnect failed: " + e.getMessage());
      }
   }

   public synchronized Connection getConnection() {
      return connection;
   }

   public ModuleHost.Connector getConnector() {
      return connector;
   }

   public ModuleHost.Connector getConnectionHandler() {
      return connector;
   }

   /**
    * The third argument is ignored in this stub; each call builds a new procedure that runs its
    * SQL on this pool's single H2 connection.
    */
   public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object unused) {
      return new RemoteProcedure(this, name, paramCount);
   }

   public int getUserIDCode() {
      return userCode;
   }

   /**
    * isDisconnected, isWorkingOffline and isLocalCachingEnabled are fixed at false in this stub,
    * so no caller ever sees a disconnected or offline state.
    */
   public boolean isDisconnected() {
      return false;
   }

   public boolean isWorkingOffline() {
      return false;
   }

   public boolean isLocalCachingEnabled() {
      return false;
   }

   public LocalCache getLocalDatabaseManager() {
      return localCache;
   }

   /** Server and client share one clock here. */
   public Calendar convertServerTimeToLocalTime(Date serverTime) {
      if (serverTime == null) {
         return null;
      }
      Calendar local = Calendar.getInstance();
      local.setTime(serverTime);
      return local;
   }
}

// Stand-in for the host's view of the connection pool as a module host: its connection handler.
package app.core;

public interface ModuleHost {
   Connector getConnectionHandler();

   interface Connector {
      /** Re-opens the server connection if it was closed. */
      void reconnect(boolean notify);
   }
}

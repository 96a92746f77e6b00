// Stand-in for the host framework's refresh contract: screens the host tells to reload.
package com.uvc.core;

public interface RefreshScreenInterface {
   enum RefreshType { NORMAL, REFRESHCACHE, REFRESHUSERCACHE, ACCOUNTMAINTENANCE, UPDATEPREFFOLDERS, RECONNECTNOTIFY }

   void refreshScreen(RefreshType type, Object data);
}

// Stand-in for the host framework's module life-cycle contract, in the order the host calls it.
package com.uvc.module;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.UserPreferenceDataInterface;

import java.util.Properties;

public interface PluggableModuleInterface extends RefreshScreenInterface {
   enum LayoutType { }

   enum PreferencePanelType { NORMAL }

   void setupTheme(Properties themeProperties, boolean darkTheme, boolean refresh);

   void initialize();

   void refreshCache(int cacheType, int userCode, String[] keys);

   void reconnectNotify();

   void onWakeupFromSystray();

   boolean canCloseAndExit();

   void saveUserProperties(UserPreferenceDataInterface.StoreType type);

   void cleanup();

   ModuleActionComponentInterface getModuleActionComponentsInterface();
}

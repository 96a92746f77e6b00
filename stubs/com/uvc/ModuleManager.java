// Stand-in for the host's module manager: THE application object (pool, preferences, threads, windows).
package com.uvc;

import client.services.GlobalPool;

import java.io.File;

public class ModuleManager extends SessionContext {
   /** The settings folder: system property "invoice.home", default ~/.invoice-module. */
   private static File defaultSettingsFolder() {
      String home = System.getProperty("invoice.home");
      return home != null ? new File(home) : new File(System.getProperty("user.home"), ".invoice-module");
   }

   public ModuleManager(String jdbcUrl, int userCode) {
      this(jdbcUrl, userCode, defaultSettingsFolder());
   }

   public ModuleManager(String jdbcUrl, int userCode, File settingsFolder) {
      super(new GlobalPool(jdbcUrl, userCode), settingsFolder);
   }
}

// Stand-in for the host's user preferences (base): the two property stores in files, company facts, quota.
package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.UVCLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class UserPreferenceData implements UserPreferenceDataInterface {
   public String siteCode = "";
   public int companyId = 1;
   /** Phone format used when a contact has none (0 is the plain format). */
   public int defaultPhoneFormat;
   protected final AbstractApplication application;
   private final File folder;
   private final PreferenceProperties localStore = new PreferenceProperties();
   private final PreferenceProperties remoteStore = new PreferenceProperties();
   private CategoryData[] categories;

   /** Loads local.properties and remote.properties from the settings folder, and the company row. */
   protected UserPreferenceData(AbstractApplication application, File folder) {
      this.application = application;
      this.folder = folder;
      load(this.localStore, new File(folder, "local.properties"));
      load(this.remoteStore, new File(folder, "remote.properties"));
      try (PreparedStatement statement = this.pool().getConnection().prepareStatement("SELECT code, site_code FROM company ORDER BY code")) {
         try (ResultSet rows = statement.executeQuery()) {
            if (rows.next()) {
               this.companyId = rows.getInt(1);
               this.siteCode = rows.getString(2) == null ? "" : rows.getString(2);
            }
         }
      } catch (SQLException e) {
         UVCLogger.logError(e, "company: " + e, false);
      }
   }

   protected final GlobalPoolInterface pool() {
      return this.application.getGlobalPool();
   }

   public PreferenceProperties getUserProperties(StoreType type) {
      return type == StoreType.LOCALSTORE ? this.localStore : this.remoteStore;
   }

   /** Forgets the loaded categories (one was added), so the next getCategoryData reads them again. */
   public synchronized void reloadCategories() {
      this.categories = null;
   }

   public synchronized CategoryData[] getCategoryData(CategoryData.ViewType type) {
      if (this.categories == null) {
         CategoryData[] loaded = CategoryData.load(this.pool(), this.pool().getUserIDCode());
         this.categories = loaded == null ? new CategoryData[0] : loaded;
      }
      return this.categories;
   }

   /**
    * Counts the owner's stored invoices (not deleted) against the limit in system property
    * "invoice.quota" (default 500).
    */
   public boolean checkAvailableSpace(int module, int userCode, boolean unused1, boolean unused2) {
      int limit = Integer.getInteger("invoice.quota", 500);
      try (PreparedStatement statement = this.pool().getConnection().prepareStatement("SELECT COUNT(*) FROM invoices WHERE UserCode = ? AND NOT Deleted")) {
         statement.setInt(1, userCode);
         try (ResultSet rows = statement.executeQuery()) {
            return rows.next() && rows.getInt(1) < limit;
         }
      } catch (SQLException e) {
         UVCLogger.logError(e, "invoices: " + e, false);
         return false;
      }
   }

   /** Writes both stores to their files. */
   public void save() {
      store(this.localStore, new File(this.folder, "local.properties"));
      store(this.remoteStore, new File(this.folder, "remote.properties"));
   }

   private static void load(PreferenceProperties properties, File file) {
      if (file.isFile()) {
         try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
         } catch (IOException e) {
            UVCLogger.logError(e, "Cannot read " + file + ": " + e, false);
         }
      }
   }

   private static void store(PreferenceProperties properties, File file) {
      try {
         Files.createDirectories(file.getParentFile().toPath());
         try (OutputStream out = Files.newOutputStream(file.toPath())) {
            properties.store(out, "Invoice module preferences");
         }
      } catch (IOException e) {
         UVCLogger.logError(e, "Cannot write " + file + ": " + e, false);
      }
   }
}

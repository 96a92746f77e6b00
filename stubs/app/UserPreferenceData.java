// Stand-in for the host's user preferences (the object the host hands out): look, names, access, pending notices.
package app;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserPreferenceData extends shared.UserPreferenceData {
   public int rowHeight;
   /** 1 horizontal, 2 vertical, 3 both, else none. */
   public int gridLines;
   /** Slot 0 note background, slot 1 grid; null slots use the theme. */
   public Color[] noteColors;
   public int companyCode;
   public String firstName = "";
   public String lastName = "";
   public String screenName = "";
   private boolean subscribed;
   private final List<RefreshScreenInterface> listeners = new CopyOnWriteArrayList<>();
   private final Map<Integer, ModuleAccess> accessCache = new HashMap<>();
   private final Map<Integer, List<Integer>> pending = new HashMap<>();

   /** Reads RowHeight, GridLines and NoteColors ("#rrggbb,#rrggbb") from the remote store, the names from users. */
   public UserPreferenceData(AbstractApplication application, File folder) {
      super(application, folder);
      PreferenceProperties remote = this.getUserProperties(StoreType.REMOTESTORE);
      this.rowHeight = NumberUtils.parseInt(remote.getValue(null, "RowHeight", "18"), 18);
      this.gridLines = NumberUtils.parseInt(remote.getValue(null, "GridLines", "1"), 1);
      String[] colors = StringUtils.split(remote.getValue(null, "NoteColors", ","), ',');
      this.noteColors = new Color[2];
      for (int index = 0; index < colors.length && index < 2; index++) {
         try {
            this.noteColors[index] = colors[index].isEmpty() ? null : Color.decode(colors[index]);
         } catch (NumberFormatException e) {
            UVCLogger.logMessage("Bad note colour: " + colors[index]);
         }
      }
      this.companyCode = this.companyId;
      try (PreparedStatement statement = this.pool().getConnection().prepareStatement("SELECT first_name, last_name, screen_name FROM users WHERE code = ?")) {
         statement.setInt(1, this.pool().getUserIDCode());
         try (ResultSet rows = statement.executeQuery()) {
            if (rows.next()) {
               this.firstName = nz(rows.getString(1));
               this.lastName = nz(rows.getString(2));
               this.screenName = nz(rows.getString(3));
            }
         }
      } catch (SQLException e) {
         UVCLogger.logError(e, "users: " + e, false);
      }
   }

   private static String nz(String text) {
      return text == null ? "" : text;
   }

   /** The colour in that slot, or null. */
   public static Color getNoteColor(Color[] colors, int slot) {
      return colors != null && slot >= 0 && slot < colors.length ? colors[slot] : null;
   }

   public void addPreferenceListener(RefreshScreenInterface listener) {
      this.listeners.add(listener);
   }

   public void removePreferenceListener(RefreshScreenInterface listener) {
      this.listeners.remove(listener);
   }

   /** Tells the listeners the preferences (e.g. the shared folders) changed. */
   public void firePreferencesChanged() {
      for (RefreshScreenInterface listener : this.listeners) {
         listener.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, this);
      }
   }

   /** Always false (the unpaid account) unless a test set it. */
   public boolean isSubscribedUser(String level, boolean refresh, Object unused1, Object unused2) {
      return this.subscribed;
   }

   /** For tests only: nothing in the host or the settings calls it. */
   public void setSubscribedForTest(boolean subscribed) {
      this.subscribed = subscribed;
   }

   /**
    * The logged-in user has full access (2); another user has the access_type of the users table.
    * useCache returns the entry read before, if any.
    */
   public synchronized ModuleAccess getModuleAccess(int module, int userCode, boolean useCache) {
      ModuleAccess access = useCache ? this.accessCache.get(userCode) : null;
      if (access == null) {
         access = new ModuleAccess(userCode, userCode == this.pool().getUserIDCode() ? 2 : this.readAccessType(userCode), null);
         this.accessCache.put(userCode, access);
      }
      return access;
   }

   /** The other users the module shares folders with, each with its access type. */
   public ModuleAccess[] getModuleAccessList(int module) {
      List<ModuleAccess> list = new ArrayList<>();
      try (PreparedStatement statement = this.pool().getConnection().prepareStatement("SELECT code, access_type FROM users WHERE code <> ? ORDER BY code")) {
         statement.setInt(1, this.pool().getUserIDCode());
         try (ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
               list.add(new ModuleAccess(rows.getInt(1), rows.getInt(2), null));
            }
         }
      } catch (SQLException e) {
         UVCLogger.logError(e, "users: " + e, false);
      }
      return list.toArray(new ModuleAccess[0]);
   }

   private int readAccessType(int userCode) {
      try (PreparedStatement statement = this.pool().getConnection().prepareStatement("SELECT access_type FROM users WHERE code = ?")) {
         statement.setInt(1, userCode);
         try (ResultSet rows = statement.executeQuery()) {
            return rows.next() ? rows.getInt(1) : 0;
         }
      } catch (SQLException e) {
         UVCLogger.logError(e, "users: " + e, false);
         return 0;
      }
   }

   /** Queues a notice about the record code of the module. */
   public synchronized void addPending(int module, int code) {
      this.pending.computeIfAbsent(module, k -> new ArrayList<>()).add(code);
   }

   /**
    * Takes the module's queued notices; with notify they go to the messenger as one message
    * "P\r&lt;module&gt;\r&lt;codes&gt;\r&lt;userCode&gt;\r".
    */
   public void commitPending(int module, int userCode, boolean unused, boolean notify) {
      List<Integer> codes;
      synchronized (this) {
         codes = this.pending.remove(module);
      }
      if (codes != null && notify) {
         StringBuilder text = new StringBuilder("P\r").append(module).append('\r');
         for (int index = 0; index < codes.size(); index++) {
            text.append(index > 0 ? "," : "").append(codes.get(index));
         }
         text.append('\r').append(userCode).append('\r');
         this.application.getMessengerModule().sendMessageCmd(309370, 150, MessengerModuleInterface.MessageFlags.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", text.toString(), null, 0, true);
      }
   }

   /** Writes the look settings back into the remote store, then both files. */
   @Override
   public void save() {
      PreferenceProperties remote = this.getUserProperties(StoreType.REMOTESTORE);
      remote.setValue(null, "RowHeight", Integer.toString(this.rowHeight));
      remote.setValue(null, "GridLines", Integer.toString(this.gridLines));
      remote.setValue(null, "NoteColors", toText(this.noteColors, 0) + ',' + toText(this.noteColors, 1));
      super.save();
   }

   private static String toText(Color[] colors, int slot) {
      Color color = getNoteColor(colors, slot);
      return color == null ? "" : String.format("#%06x", color.getRGB() & 0xffffff);
   }
}

// Stand-in for the host's application object: pool, preferences, threads, undo, windows, module registry.
package com.uvc.core;

import com.uvc.data.UserInfoData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggableModulePanelInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.support.WindowRegistry;
import com.uvc.utils.UVCLogger;

import frames.DetailFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

public abstract class AbstractApplication implements ApplicationInterface {
   private final GlobalPoolInterface pool;
   private final ThreadPool threadPool = new ThreadPool();
   private final UndoManager undoManager = new UndoManager();
   private final DesktopExtensions desktop = new DesktopExtensions();
   private final MenuBuilder menuBuilder = new MenuBuilder();
   private final Messenger messenger = new Messenger();
   private final app.UserPreferenceData preferences;
   private final Map<Integer, List<ModuleItemHandlerInterface>> itemHandlers = new LinkedHashMap<>();
   private final List<Object[]> linkListeners = new ArrayList<>();
   private app.AddressBookModule addressBook;
   private Component shownModulePanel;

   protected AbstractApplication(GlobalPoolInterface pool, File settingsFolder) {
      this.pool = pool;
      this.preferences = new app.UserPreferenceData(this, settingsFolder);
   }

   public GlobalPoolInterface getGlobalPool() {
      return this.pool;
   }

   public ThreadPool getThreadPool() {
      return this.threadPool;
   }

   public UserPreferenceDataInterface getUserPreferenceData() {
      return this.preferences;
   }

   public UndoManager getUndoManager() {
      return this.undoManager;
   }

   public DesktopExtensions getDesktopExtensions() {
      return this.desktop;
   }

   public MenuBuilder getMenuBuilder() {
      return this.menuBuilder;
   }

   public MessengerModuleInterface getMessengerModule() {
      return this.messenger;
   }

   public synchronized app.AddressBookModule getAddressBookModule() {
      if (this.addressBook == null) {
         this.addressBook = new app.AddressBookModule(this.pool);
      }
      return this.addressBook;
   }

   public boolean isSandboxRestricted() {
      return false;
   }

   public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type) {
      return new PluggablePanelInterface[0];
   }

   /** Remembers the module panel on screen; its frame is the active frame when no window is focused. */
   public void modulePanelShown(Component panel) {
      this.shownModulePanel = panel;
   }

   public synchronized void addModuleItemHandler(ModuleItemHandlerInterface handler, int itemType) {
      this.itemHandlers.computeIfAbsent(itemType, k -> new ArrayList<>()).add(handler);
   }

   public synchronized ModuleItemHandlerInterface[] getModuleItemHandlers(int itemType) {
      List<ModuleItemHandlerInterface> list = this.itemHandlers.getOrDefault(itemType, Collections.emptyList());
      return list.toArray(new ModuleItemHandlerInterface[0]);
   }

   /** The listener (module of type source) offers its link items to the module of type target. */
   public synchronized void registerModuleUILinkListener(ModuleActionComponentLinkInterface listener, ModuleType source, ModuleType target) {
      this.linkListeners.add(new Object[]{listener, target});
   }

   /** The link listeners that offer items to the module of type target (e.g. CONTACT). */
   public synchronized ModuleActionComponentLinkInterface[] getModuleUILinkListeners(ModuleType target) {
      List<ModuleActionComponentLinkInterface> found = new ArrayList<>();
      for (Object[] entry : this.linkListeners) {
         if (entry[1] == target) {
            found.add((ModuleActionComponentLinkInterface)entry[0]);
         }
      }
      return found.toArray(new ModuleActionComponentLinkInterface[0]);
   }

   /**
    * Tells the source screen (a module or its panel) and every other registered module to refresh
    * its screen.
    */
   public void broadcastRefresh(int module, int cacheType, int userCode, Object source, RefreshScreenInterface.RefreshType type, Object data) {
      Set<RefreshScreenInterface> targets = new LinkedHashSet<>();
      if (source instanceof RefreshScreenInterface) {
         targets.add((RefreshScreenInterface)source);
      }
      synchronized (this) {
         for (List<ModuleItemHandlerInterface> list : this.itemHandlers.values()) {
            for (ModuleItemHandlerInterface handler : list) {
               if (handler instanceof RefreshScreenInterface && handler != source
                     && !(handler instanceof PluggableModulePanelInterface && ((PluggableModulePanelInterface)handler).getPanel() == source)) {
                  targets.add((RefreshScreenInterface)handler);
               }
            }
         }
      }
      for (RefreshScreenInterface target : targets) {
         SwingUtilities.invokeLater(() -> target.refreshScreen(type, data));
      }
   }

   public void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview, Object unused) {
      if (panels != null && panels.length > 0) {
         printing.BasePanel.showPrintDialog(owner, panels, preview);
      }
   }

   /** Opens the detail panel in its own window, kept by the registry; the panel's load task shows it. */
   public void showWindowDetailPanel(Frame owner, AbstractDetailPanel panel, WindowRegistry registry) {
      DetailFrame window = new DetailFrame(owner, panel, registry);
      panel.parentInterface = window;
      panel.parentFrame = window;
      registry.add(window);
      panel.initialize(window, null);
   }

   /** Waits for the background tasks, then writes the preference files. */
   public void shutdown() {
      this.threadPool.waitIdle(30000);
      this.preferences.save();
   }

   /** Runs tasks off the event thread; a BackgroundTask's runSwingUpdate() follows on the event thread. */
   public static final class ThreadPool {
      private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
         Thread thread = new Thread(r, "background-task");
         thread.setDaemon(true);
         return thread;
      });
      private int pending;

      public void invokeInBackground(Runnable task) {
         synchronized (this) {
            this.pending++;
         }
         this.executor.execute(() -> {
            try {
               task.run();
            } catch (Throwable t) {
               UVCLogger.logError(t, "Background task failed: " + t, true);
            }
            if (task instanceof BackgroundTask) {
               SwingUtilities.invokeLater(((BackgroundTask)task)::runSwingUpdate);
            }
            synchronized (this) {
               this.pending--;
               this.notifyAll();
            }
         });
      }

      /** Waits until no task's run() is queued or running (their Swing updates are posted by then). */
      public synchronized boolean waitIdle(long ms) {
         long end = System.currentTimeMillis() + ms;
         while (this.pending > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
               return false;
            }
            try {
               this.wait(left);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               return false;
            }
         }
         return true;
      }
   }

   public final class DesktopExtensions {
      /** The focused frame, else the frame showing the module panel, else any showing frame. */
      public Frame getActiveFrame() {
         for (Frame frame : Frame.getFrames()) {
            if (frame.isActive()) {
               return frame;
            }
         }
         Component shown = shownModulePanel;
         Window window = shown == null ? null : SwingUtilities.getWindowAncestor(shown);
         if (window instanceof Frame) {
            return (Frame)window;
         }
         for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
               return frame;
            }
         }
         return null;
      }

      /** The root pane of the component's window, or null. */
      public JRootPane getGlassPaneParent(Component component) {
         Window window = component instanceof Window ? (Window)component : SwingUtilities.getWindowAncestor(component);
         if (window instanceof RootPaneContainer) {
            return ((RootPaneContainer)window).getRootPane();
         }
         return SwingUtilities.getRootPane(component);
      }
   }

   public static final class MenuBuilder {
      /** A new Help menu each call, since a menu lives in one menu bar. */
      public JMenu getHelpMenu() {
         JMenu help = new JMenu("Help");
         JMenuItem about = new JMenuItem("About...");
         about.addActionListener(e -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(help),
               "Invoices\nThe invoice module in a stand-in host.", "About", JOptionPane.INFORMATION_MESSAGE));
         help.add(about);
         return help;
      }
   }

   /** The messenger: user lists from the users table; no other client listens, so a message sent is logged. */
   public final class Messenger implements MessengerModuleInterface {
      public void sendMessageCmd(int command, int target, MessageFlags flags, MessageStatus status, String subject, String text, Object attachment, int priority, boolean silent) {
         UVCLogger.logMessage("Message sent: " + text.replace('\r', '|'));
      }

      /** Every user except the logged-in one, by last name. */
      public UserInfoData[] getUserInfoData(UserInfoType type) {
         List<UserInfoData> users = new ArrayList<>();
         String sql = "SELECT code, screen_name, first_name, last_name, access_type FROM users WHERE code <> ? ORDER BY last_name, first_name";
         try (PreparedStatement statement = pool.getConnection().prepareStatement(sql)) {
            statement.setInt(1, pool.getUserIDCode());
            try (ResultSet rows = statement.executeQuery()) {
               while (rows.next()) {
                  users.add(toUser(rows));
               }
            }
         } catch (SQLException e) {
            UVCLogger.logError(e, "users: " + e, false);
         }
         return users.toArray(new UserInfoData[0]);
      }

      /** The user with that code, or an entry named notFoundName. */
      public UserInfoData getUserInfoDataFromCode(int userCode, String notFoundName) {
         String sql = "SELECT code, screen_name, first_name, last_name, access_type FROM users WHERE code = ?";
         try (PreparedStatement statement = pool.getConnection().prepareStatement(sql)) {
            statement.setInt(1, userCode);
            try (ResultSet rows = statement.executeQuery()) {
               if (rows.next()) {
                  return toUser(rows);
               }
            }
         } catch (SQLException e) {
            UVCLogger.logError(e, "users: " + e, false);
         }
         return new UserInfoData(0, userCode, notFoundName, notFoundName, "", null, 0, "", 0, 0);
      }

      private UserInfoData toUser(ResultSet rows) throws SQLException {
         String fullName = (nz(rows.getString(3)) + ' ' + nz(rows.getString(4))).trim();
         return new UserInfoData(0, rows.getInt(1), fullName, fullName, nz(rows.getString(2)), null, 0, "", rows.getInt(5), 0);
      }

      private String nz(String text) {
         return text == null ? "" : text;
      }
   }
}

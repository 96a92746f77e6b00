// Stand-in for the host program's start: a main window around the Invoice module, driven as a host drives it.
package app;

import Invoice.InvoiceMainPanel;

import client.services.GlobalPool;

import com.uvc.ModuleManager;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import theme.ThemeValues;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public final class HostMain {
   private final ModuleManager app;
   public final JFrame frame = new JFrame("Invoices");
   public final InvoiceMainPanel module;
   private final int user;

   public static void main(String[] args) {
      if (java.util.Locale.getDefault().getCountry().isEmpty()) {
         // A machine without a regional setting: the sample company is Canadian.
         java.util.Locale.setDefault(java.util.Locale.CANADA);
      }
      SwingUtilities.invokeLater(() -> new HostMain(new ModuleManager(GlobalPool.defaultUrl(), 1)).show());
   }

   /** Creates the module and runs its start-up life-cycle in the host's order; show() puts it on screen. */
   public HostMain(ModuleManager app) {
      this.app = app;
      this.user = app.getGlobalPool().getUserIDCode();
      this.module = new InvoiceMainPanel(this.frame, app.getGlobalPool(), app);
      app.addModuleItemHandler(app.getAddressBookModule(), 1);
      ModuleActionComponentInterface actions = this.module.getModuleActionComponentsInterface();
      List<?> menuItems = actions.setupMainMenuItems(ModuleActionComponentInterface.LoadingPhase.PHASE1);
      List<?> toolbarItems = actions.setupToolbarItems(ModuleActionComponentInterface.LoadingPhase.PHASE1);
      boolean sepia = "Sepia".equals(app.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE).getValue(null, "Theme", ""));
      this.module.setupTheme(theme(sepia), false, false);
      this.module.initialize();

      JMenuBar bar = new JMenuBar();
      JMenu file = new JMenu("File");
      file.add(item("Exit", e -> this.exit()));
      bar.add(file);
      bar.add(this.editMenu(app.getUndoManager()));
      JMenu view = new JMenu("View");
      onOpen(view, () -> actions.updateUIMainMenu(view, ParentType.VIEW));
      bar.add(view);
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      for (Object entry : menuItems) {
         ModuleActionComponentData data = (ModuleActionComponentData)entry;
         if (data.getParentType() == ParentType.MENUBAR) {
            bar.add(data.getComponent());
         } else if (data.getParentType() == ParentType.VIEW) {
            view.add(data.getComponent());
         }
      }
      for (Object entry : toolbarItems) {
         ModuleActionComponentData data = (ModuleActionComponentData)entry;
         if (data.getParentType() == ParentType.MAIN_TOOLBAR) {
            toolBar.add(data.getComponent());
         }
      }
      bar.add(this.hostMenu(sepia));
      bar.add(app.getMenuBuilder().getHelpMenu());
      this.frame.setJMenuBar(bar);

      JPanel quickLinks = new JPanel();
      quickLinks.setLayout(new BoxLayout(quickLinks, BoxLayout.Y_AXIS));
      actions.setupQuickLinks(quickLinks, 6);
      JPanel side = new JPanel(new BorderLayout());
      side.add(quickLinks, BorderLayout.NORTH);
      JPanel panel = this.module.getPanel();
      panel.addComponentListener(this.module.getPanelListener());
      // Shown once the frame is up, so the panel gets its COMPONENT_SHOWN as in a host's module view.
      panel.setVisible(false);
      this.frame.add(toolBar, BorderLayout.NORTH);
      this.frame.add(side, BorderLayout.WEST);
      this.frame.add(panel, BorderLayout.CENTER);
      this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.frame.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent event) {
            HostMain.this.exit();
         }
      });
      this.frame.setSize(1100, 720);
      this.frame.setLocationByPlatform(true);
   }

   public void show() {
      this.frame.setVisible(true);
      this.module.getPanel().setVisible(true);
   }

   /** The host's exit: false when an editor vetoes; else saves the module's and host's settings. */
   public boolean close() {
      if (!this.module.canCloseAndExit()) {
         return false;
      }
      this.module.saveUserProperties(StoreType.LOCALSTORE);
      this.module.saveUserProperties(StoreType.REMOTESTORE);
      this.module.cleanup();
      this.app.shutdown();
      this.frame.dispose();
      return true;
   }

   private void exit() {
      if (this.close()) {
         System.exit(0);
      }
   }

   private JMenu editMenu(UndoManager undoManager) {
      JMenu edit = new JMenu("Edit");
      JMenuItem undo = edit.add(item("Undo", e -> {
         try {
            undoManager.undo();
         } catch (CannotUndoException ex) {
            UVCLogger.logMessage("Nothing to undo");
         }
      }));
      JMenuItem redo = edit.add(item("Redo", e -> {
         try {
            undoManager.redo();
         } catch (CannotRedoException ex) {
            UVCLogger.logMessage("Nothing to redo");
         }
      }));
      onOpen(edit, () -> {
         undo.setEnabled(undoManager.canUndo());
         undo.setText(undoManager.getUndoPresentationName());
         redo.setEnabled(undoManager.canRedo());
         redo.setText(undoManager.getRedoPresentationName());
      });
      return edit;
   }

   /** The host's theme: the note background colour behind the module's list. */
   private static Properties theme(boolean sepia) {
      Properties theme = new Properties();
      theme.setProperty("NoteBackgroundColor", sepia ? "#f4ecd8" : "#ffffff");
      return theme;
   }

   /** What the host and its other modules would do with the module. */
   private JMenu hostMenu(boolean sepia) {
      JMenu host = new JMenu("Host");
      host.add(item("Preferences...", e -> this.editPreferences()));
      JCheckBoxMenuItem sepiaTheme = new JCheckBoxMenuItem("Sepia theme", sepia);
      sepiaTheme.addActionListener(e -> {
         this.app.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE).setValue(null, "Theme", sepiaTheme.isSelected() ? "Sepia" : "Light");
         this.module.setupTheme(theme(sepiaTheme.isSelected()), false, true);
      });
      host.add(sepiaTheme);
      // As switching to another module's view: the module panel is hidden until unchecked.
      JCheckBoxMenuItem away = new JCheckBoxMenuItem("Show another module");
      away.addActionListener(e -> this.module.getPanel().setVisible(!away.isSelected()));
      host.add(away);
      host.add(item("Send to systray", e -> this.toSystray()));
      host.add(item("Contacts...", e -> app.getAddressBookModule().showContactsView(this.frame, this.app)));
      host.add(item("Open Invoice (item 35)...", e -> this.openInvoice()));
      host.add(this.notificationsMenu());
      return host;
   }

   /** As the host's systray: the main window is hidden until Restore, which wakes the module up. */
   private void toSystray() {
      this.frame.setVisible(false);
      JDialog tray = new JDialog((Frame)null, "Invoices (systray)");
      JMenuBar bar = new JMenuBar();
      bar.add(this.notificationsMenu());
      tray.setJMenuBar(bar);
      JButton restore = new JButton("Restore");
      restore.addActionListener(e -> {
         tray.dispose();
         this.frame.setVisible(true);
         this.module.onWakeupFromSystray();
      });
      tray.add(restore);
      tray.pack();
      tray.setVisible(true);
   }

   /** The notices the host would pass on to the module. */
   private JMenu notificationsMenu() {
      JMenu notices = new JMenu("Notifications");
      for (RefreshType type : new RefreshType[]{RefreshType.NORMAL, RefreshType.UPDATEPREFFOLDERS, RefreshType.ACCOUNTMAINTENANCE, RefreshType.RECONNECTNOTIFY}) {
         notices.add(item("refreshScreen " + type, e -> this.module.refreshScreen(type, null)));
      }
      notices.add(item("refreshCache 11", e -> this.module.refreshCache(11, this.user, null)));
      notices.add(item("refreshCache 100", e -> this.accessChanged()));
      notices.add(item("reconnectNotify", e -> this.module.reconnectNotify()));
      notices.add(item("Preferences changed", e -> ((UserPreferenceData)this.app.getUserPreferenceData()).firePreferencesChanged()));
      return notices;
   }

   /** As the host's preferences dialog: row height, grid lines and colours, then the module follows. */
   private void editPreferences() {
      UserPreferenceData prefs = (UserPreferenceData)this.app.getUserPreferenceData();
      JSpinner height = new JSpinner(new SpinnerNumberModel(prefs.rowHeight, 10, 60, 1));
      JComboBox<String> grid = new JComboBox<>(new String[]{"None", "Horizontal", "Vertical", "Both"});
      grid.setSelectedIndex(prefs.gridLines >= 0 && prefs.gridLines <= 3 ? prefs.gridLines : 0);
      JTextField note = new JTextField(colorText(prefs.noteColors, 0), 8);
      JTextField gridColor = new JTextField(colorText(prefs.noteColors, 1), 8);
      Object[] fields = {"Row height:", height, "Grid lines:", grid, "Note colour (#rrggbb, empty: the theme's):", note, "Grid colour:", gridColor};
      if (JOptionPane.showConfirmDialog(this.frame, fields, "Preferences", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
         prefs.rowHeight = (Integer)height.getValue();
         prefs.gridLines = grid.getSelectedIndex();
         prefs.noteColors = new Color[]{ThemeValues.parseColor(note.getText()), ThemeValues.parseColor(gridColor.getText())};
         this.module.updatePreferences();
      }
   }

   private static String colorText(Color[] colors, int slot) {
      Color color = UserPreferenceData.getNoteColor(colors, slot);
      return color == null ? "" : String.format("#%06x", color.getRGB() & 0xffffff);
   }

   /** As the host on a sharing notice: reads each user's access to the module again, then tells the module. */
   private void accessChanged() {
      UserPreferenceData prefs = (UserPreferenceData)this.app.getUserPreferenceData();
      for (ModuleAccess access : prefs.getModuleAccessList(35)) {
         prefs.getModuleAccess(35, access.userCode, false);
         this.module.refreshCache(100, access.userCode, null);
      }
   }

   /** As another module would: opens an invoice of the logged-in user through the item 35 handlers. */
   private void openInvoice() {
      String text = JOptionPane.showInputDialog(this.frame, "Invoice code:");
      int code = NumberUtils.parseInt(text, 0);
      if (code <= 0) {
         return;
      }
      ModuleItemData item = new ModuleItemData(this.user, this.user, 0, code, 0);
      for (ModuleItemHandlerInterface handler : this.app.getModuleItemHandlers(35)) {
         if (handler.openItem(item, false, null)) {
            return;
         }
      }
      JOptionPane.showMessageDialog(this.frame, "No module opened invoice " + code + ".");
   }

   private static JMenuItem item(String text, ActionListener listener) {
      JMenuItem item = new JMenuItem(text);
      item.addActionListener(listener);
      return item;
   }

   private static void onOpen(JMenu menu, Runnable update) {
      menu.addMenuListener(new MenuListener() {
         public void menuSelected(MenuEvent event) {
            update.run();
         }

         public void menuDeselected(MenuEvent event) {
         }

         public void menuCanceled(MenuEvent event) {
         }
      });
   }
}

// Stand-in for the host program's start: a main window around the Invoice module, driven as a host drives it.
package app;

import Invoice.InvoiceMainPanel;

import client.services.GlobalPool;

import com.uvc.ModuleManager;
import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleActionComponentLinkInterface.ItemType;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public final class HostMain {
   public final ModuleManager app;
   public final JFrame frame = new JFrame("Invoices");
   public final InvoiceMainPanel module;
   private final int user;

   public static void main(String[] args) {
      SwingUtilities.invokeLater(() -> new HostMain(new ModuleManager(GlobalPool.defaultUrl(), 1)).show());
   }

   /** Creates the module and runs its start-up life-cycle in the host's order; show() puts it on screen. */
   public HostMain(ModuleManager app) {
      this.app = app;
      this.user = app.getGlobalPool().getUserIDCode();
      this.module = new InvoiceMainPanel(this.frame, app.getGlobalPool(), app);
      ModuleActionComponentInterface actions = this.module.getModuleActionComponentsInterface();
      List<?> menuItems = actions.setupMainMenuItems(ModuleActionComponentInterface.LoadingPhase.PHASE1);
      List<?> toolbarItems = actions.setupToolbarItems(ModuleActionComponentInterface.LoadingPhase.PHASE1);
      Properties theme = new Properties();
      theme.setProperty("NoteBackgroundColor", "#ffffff");
      this.module.setupTheme(theme, false, false);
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
      bar.add(this.hostMenu());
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

   /** What the host's other modules would do with the module. */
   private JMenu hostMenu() {
      JMenu host = new JMenu("Host");
      host.add(item("Contacts: New Invoice for Contact...", e -> this.newInvoiceForContact()));
      host.add(item("Open Invoice (item 35)...", e -> this.openInvoice()));
      JMenu notices = new JMenu("Notifications");
      for (RefreshType type : new RefreshType[]{RefreshType.NORMAL, RefreshType.UPDATEPREFFOLDERS, RefreshType.ACCOUNTMAINTENANCE, RefreshType.RECONNECTNOTIFY}) {
         notices.add(item("refreshScreen " + type, e -> this.module.refreshScreen(type, null)));
      }
      notices.add(item("refreshCache 11", e -> this.module.refreshCache(11, this.user, null)));
      notices.add(item("refreshCache 100", e -> this.module.refreshCache(100, this.user, null)));
      notices.add(item("reconnectNotify", e -> this.module.reconnectNotify()));
      notices.add(item("Wake up from systray", e -> this.module.onWakeupFromSystray()));
      notices.add(item("Preferences changed", e -> ((UserPreferenceData)this.app.getUserPreferenceData()).firePreferencesChanged()));
      host.add(notices);
      return host;
   }

   /** As a contacts module would: the chosen contact goes to the link listeners' menu item action. */
   void newInvoiceForContact() {
      ContactInfoData[] contacts = this.app.getAddressBookModule().getContacts();
      if (contacts.length == 0) {
         JOptionPane.showMessageDialog(this.frame, "The address book has no contacts.");
         return;
      }
      Object chosen = JOptionPane.showInputDialog(this.frame, "Contact:", "New Invoice for Contact", JOptionPane.QUESTION_MESSAGE, null, contacts, contacts[0]);
      if (chosen == null) {
         return;
      }
      ContactInfoData[] selected = {(ContactInfoData)chosen};
      SaveRunnable onSaved = new SaveRunnable() {
         public void run() {
            UVCLogger.logMessage("Contacts: invoice " + this.getSavedModuleItemData().getTableRefCode() + " saved for " + chosen);
         }
      };
      for (ModuleActionComponentLinkInterface link : this.app.getModuleUILinkListeners(ApplicationInterface.ModuleType.CONTACT)) {
         ModuleActionComponentData[] items = link.getModuleUILinkItems(ItemType.MENU, this);
         link.updateModuleUILinkItems(ItemType.MENU, this, this.user, selected);
         for (ModuleActionComponentData data : items) {
            Component component = data == null ? null : data.getComponent();
            if (component instanceof AbstractButton && component.isEnabled()) {
               ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, ((AbstractButton)component).getActionCommand());
               link.moduleUILinkActionPerformed(event, selected[0].getUserCode(), selected, onSaved);
            }
         }
         link.releaseModuleUILinkItems(ItemType.MENU, this);
      }
   }

   /** As another module would: opens an invoice of the logged-in user through the item 35 handlers. */
   void openInvoice() {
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

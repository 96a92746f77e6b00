// Stand-in for the host's address book module: contacts and their address parts from the contacts tables.
package app;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleActionComponentLinkInterface.ItemType;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.OptionDialog;
import com.uvc.utils.UVCLogger;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class AddressBookModule implements ModuleItemHandlerInterface {
   private final GlobalPoolInterface pool;

   public AddressBookModule(GlobalPoolInterface pool) {
      this.pool = pool;
   }

   private PreparedStatement prepare(String sql) throws Exception {
      return pool.getConnection().prepareStatement(sql);
   }

   /** The logged-in user's contacts. */
   public ContactInfoData[] getContacts() {
      return getContacts(pool.getUserIDCode());
   }

   /** The contacts owned by userCode, by name ("first last", or the company when both are empty). */
   public ContactInfoData[] getContacts(int userCode) {
      ArrayList<ContactInfoData> list = new ArrayList<>();
      try (PreparedStatement ps = prepare("SELECT code, user_code, first_name, last_name, company_name FROM contacts WHERE user_code = ?")) {
         ps.setInt(1, userCode);
         ResultSet rs = ps.executeQuery();
         while (rs.next()) {
            String name = (nz(rs.getString(3)) + " " + nz(rs.getString(4))).trim();
            list.add(new ContactInfoData(rs.getInt(1), rs.getInt(2), name.isEmpty() ? nz(rs.getString(5)) : name));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
      return list.toArray(new ContactInfoData[0]);
   }

   /**
    * The country or province of the contact's billing (B*) or shipping (H*) address; null when the
    * contact has no such address. An empty column gives a node with an empty name.
    */
   public ContactInfoNodeData getContactItemDetail(ContactInfoData contact, ContactInfoNodeType type, int level) {
      boolean billing = type == ContactInfoNodeType.BCOUNTRY || type == ContactInfoNodeType.BPROVINCE;
      boolean country = type == ContactInfoNodeType.BCOUNTRY || type == ContactInfoNodeType.HCOUNTRY;
      String[] row = address(contact, billing ? "B" : "S");
      return row == null ? null : new ContactInfoNodeData(row[country ? 4 : 3]);
   }

   /** address1, address2, city, province, country, postal code of one address kind, or null. */
   private String[] address(ContactInfoData contact, String kind) {
      if (contact == null) {
         return null;
      }
      try (PreparedStatement ps = prepare("SELECT address1, address2, city, province, country, postal_code FROM contact_addresses WHERE contact_code = ? AND kind = ?")) {
         ps.setInt(1, contact.getCode());
         ps.setString(2, kind);
         ResultSet rs = ps.executeQuery();
         if (rs.next()) {
            String[] row = new String[6];
            for (int i = 0; i < 6; i++) {
               row[i] = nz(rs.getString(i + 1)).trim();
            }
            return row;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /** The billing address (else the shipping one) as lines of text; "" when there is none. */
   public String getAddressText(ContactInfoData contact) {
      String[] a = address(contact, "B");
      if (a == null) {
         a = address(contact, "S");
      }
      if (a == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      for (String line : new String[]{a[0], a[1], (a[2] + " " + a[3] + "  " + a[5]).trim(), a[4]}) {
         if (!line.isEmpty()) {
            sb.append(sb.length() > 0 ? "\n" : "").append(line);
         }
      }
      return sb.toString();
   }

   private static String nz(String s) {
      return s == null ? "" : s;
   }

   /**
    * As the contacts module's view would: its contacts, with the link listeners' items in its menu,
    * popup and toolbar, enabled by the selection; an item's action goes back to its listener.
    */
   public void showContactsView(Frame parent, AbstractApplication app) {
      JFrame view = new JFrame("Contacts");
      JList<ContactInfoData> list = new JList<>(this.getContacts());
      JMenu menu = new JMenu("Contact");
      JPopupMenu popup = new JPopupMenu();
      JToolBar toolBar = new JToolBar();
      List<Runnable> updates = new ArrayList<>();
      List<Runnable> releases = new ArrayList<>();
      for (ModuleActionComponentLinkInterface link : app.getModuleUILinkListeners(ApplicationInterface.ModuleType.CONTACT)) {
         for (ItemType type : ItemType.values()) {
            Object owner = new Object(); // a listener keeps one item set per owner
            for (ModuleActionComponentData data : link.getModuleUILinkItems(type, owner)) {
               if (data != null && data.getComponent() instanceof AbstractButton) {
                  AbstractButton button = (AbstractButton)data.getComponent();
                  button.addActionListener(e -> {
                     ContactInfoData[] selected = list.getSelectedValuesList().toArray(new ContactInfoData[0]);
                     link.moduleUILinkActionPerformed(e, selected[0].getUserCode(), selected, new SaveRunnable() {
                        public void run() {
                           UVCLogger.logMessage("Contacts: invoice " + this.getSavedModuleItemData().getTableRefCode() + " saved for " + selected[0]);
                        }
                     });
                  });
                  (type == ItemType.MENU ? menu : type == ItemType.POPUPMENU ? popup : toolBar).add(button);
               }
            }
            updates.add(() -> link.updateModuleUILinkItems(type, owner, this.pool.getUserIDCode(), list.getSelectedValuesList().toArray()));
            releases.add(() -> link.releaseModuleUILinkItems(type, owner));
         }
      }
      list.addListSelectionListener(e -> updates.forEach(Runnable::run));
      updates.forEach(Runnable::run);
      list.setComponentPopupMenu(popup);
      JMenuBar bar = new JMenuBar();
      bar.add(menu);
      view.setJMenuBar(bar);
      view.add(toolBar, BorderLayout.NORTH);
      view.add(new JScrollPane(list), BorderLayout.CENTER);
      view.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent event) {
            releases.forEach(Runnable::run);
         }
      });
      view.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      view.setSize(320, 300);
      view.setLocationRelativeTo(parent);
      view.setVisible(true);
   }

   /** As the contacts module would for its items (type 1, e.g. an invoice's linked item): shows the contact. */
   @Override
   public boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable saveRunnable) {
      for (ContactInfoData contact : this.getContacts(item.getOwnerUserCode())) {
         if (contact.getCode() == item.getTableRefCode()) {
            OptionDialog.showMessage(null, "Contact " + contact.getName() + "\n" + this.getAddressText(contact),
                  "Contacts", JOptionPane.INFORMATION_MESSAGE, false);
            return true;
         }
      }
      return false;
   }

}

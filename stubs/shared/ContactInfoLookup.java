// Stand-in for the host's contact chooser: a dialog of the address book's contacts as check boxes, and the link string writer.
package shared;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

public class ContactInfoLookup extends JDialog {
   /** Test hook: when set, showDialog shows nothing and hands the dialog to it; true means OK. */
   public static Predicate<ContactInfoLookup> autoAnswer;

   private final ArrayList<ContactInfoData> contacts = new ArrayList<>();
   private final ArrayList<JCheckBox> boxes = new ArrayList<>();
   private final JPanel list = new JPanel();
   private final GlobalPoolInterface pool;
   private final int userCode;
   private boolean accepted;

   public ContactInfoLookup(Frame owner, boolean modal, GlobalPoolInterface pool, int userCode, AbstractApplication application) {
      super(owner, "Contacts", modal);
      this.pool = pool;
      this.userCode = userCode;
      list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
      for (ContactInfoData c : application.getAddressBookModule().getContacts(userCode)) {
         addRow(c);
      }
      JButton ok = new JButton("OK");
      JButton cancel = new JButton("Cancel");
      ok.addActionListener(e -> {
         accepted = true;
         dispose();
      });
      cancel.addActionListener(e -> dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(ok);
      buttons.add(cancel);
      add(new JScrollPane(list), BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(ok);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(320, 360);
   }

   private JCheckBox addRow(ContactInfoData c) {
      contacts.add(c);
      JCheckBox box = new JCheckBox(c.getName());
      boxes.add(box);
      list.add(box);
      return box;
   }

   /**
    * Preselects the given contacts (others are added), or with null those stored for the saved item
    * (module type, item code) of the lookup's user.
    */
   public void setLinkedItem(int moduleType, int itemCode, ContactInfoData[] linked) {
      if (linked == null && itemCode != 0) {
         RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_SelectItemContactLinks", 3, null);
         proc.setParamValue(0, moduleType);
         proc.setParamValue(1, itemCode);
         proc.setParamValue(2, userCode);
         if (proc.executeQuery(true) == 0 && proc.moveNext()) {
            linked = common.ContactInfoLookup.getContacts(proc.getString(0));
         }
         proc.close();
      }
      setSelectedContacts(linked);
   }

   /** Checks exactly the given contacts (null = none), adding any not listed yet. */
   public void setSelectedContacts(ContactInfoData[] selected) {
      for (JCheckBox box : boxes) {
         box.setSelected(false);
      }
      for (ContactInfoData c : selected == null ? new ContactInfoData[0] : selected) {
         int i = contacts.indexOf(c);
         (i >= 0 ? boxes.get(i) : addRow(c)).setSelected(true);
      }
   }

   /** The checked contacts in list order; never null. */
   public ContactInfoData[] getSelectedContacts() {
      ArrayList<ContactInfoData> out = new ArrayList<>();
      for (int i = 0; i < boxes.size(); i++) {
         if (boxes.get(i).isSelected()) {
            out.add(contacts.get(i));
         }
      }
      return out.toArray(new ContactInfoData[0]);
   }

   public boolean isAccepted() {
      return accepted;
   }

   /** Shows the dialog over glass; onClose runs on the event thread once it is closed (OK or not). */
   public void showDialog(JRootPane glass, Runnable onClose, boolean unused) {
      if (autoAnswer != null) {
         accepted = autoAnswer.test(this);
         dispose();
         onClose.run();
         return;
      }
      showModal(this, glass, onClose);
   }

   /** Shows a lookup dialog over glass; onClose runs once it is closed. */
   static void showModal(JDialog dialog, JRootPane glass, Runnable onClose) {
      dialog.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent e) {
            dialog.removeWindowListener(this);
            onClose.run();
         }
      });
      dialog.setLocationRelativeTo(glass != null ? glass : dialog.getOwner());
      dialog.setVisible(true);
   }

   /** "codes\ruserCodes\rnames", each list ';'-separated (read back by common.ContactInfoLookup.getContacts). */
   public static String toLinkString(ContactInfoData[] contacts) {
      if (contacts == null || contacts.length == 0) {
         return "";
      }
      String[][] f = new String[3][contacts.length];
      for (int i = 0; i < contacts.length; i++) {
         f[0][i] = Integer.toString(contacts[i].getCode());
         f[1][i] = Integer.toString(contacts[i].getUserCode());
         f[2][i] = contacts[i].getName().replaceAll("[;\r\n]", " ");
      }
      return String.join(";", f[0]) + "\r" + String.join(";", f[1]) + "\r" + String.join(";", f[2]);
   }

   /**
    * The contact codes joined by ';'. Null (nothing to save) for null contacts, or for a new item
    * without contacts; "" clears the contacts of an existing item.
    */
   public static String toLinkCodes(ContactInfoData[] contacts, boolean newItem) {
      if (contacts == null || (newItem && contacts.length == 0)) {
         return null;
      }
      return String.join(";", Arrays.stream(contacts).map(c -> Integer.toString(c.getCode())).toArray(String[]::new));
   }
}

// Stand-in for the host's linked contacts view: the contacts' names and addresses as text in a scroll pane.
package shared;

import app.AddressBookModule;
import com.uvc.data.ContactInfoData;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ContactAddressPane extends JScrollPane {
   private final JTextArea text = new JTextArea(4, 20);

   public ContactAddressPane(boolean editable) {
      text.setEditable(editable);
      text.setOpaque(false);
      setViewportView(text);
   }

   /** Shows the contacts of a contact link string (see ContactInfoLookup.toLinkString). */
   public void setContactLinks(String links, AddressBookModule addressBook) {
      setContacts(common.ContactInfoLookup.getContacts(links), addressBook);
   }

   /** Each contact's name, then its address from the address book, a blank line between contacts. */
   public void setContacts(ContactInfoData[] contacts, AddressBookModule addressBook) {
      StringBuilder sb = new StringBuilder();
      for (ContactInfoData c : contacts == null ? new ContactInfoData[0] : contacts) {
         String address = addressBook == null ? "" : addressBook.getAddressText(c);
         sb.append(sb.length() > 0 ? "\n\n" : "").append(c.getName()).append(address.isEmpty() ? "" : "\n" + address);
      }
      text.setText(sb.toString());
      text.setCaretPosition(0);
   }

   /** The text shown. */
   public String getText() {
      return text.getText();
   }
}

/*
 * Screen tests for linking address-book contacts to invoices. choose installs an automatic answer
 * for the contact lookup that records what each lookup showed ticked and can replace the ticks by
 * contact code. The tests then check the editor's address pane and tax percentage, the stored
 * invoice and links rows, the list's contact column and grouping, and reopening through openItem.
 * newInvoiceForContact drives the host's contacts window to create an invoice from a selected
 * contact.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleItemHandlerInterface;
import frames.DetailFrame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import shared.ContactAddressPane;
import shared.ContactInfoLookup;

class InvoiceContactsTest extends HostTestBase {
   /** The contacts each lookup showed ticked when it opened. */
   final List<String> preselected = new ArrayList<>();

   @AfterEach
   void resetLookup() {
      // autoAnswer is static, so it is cleared after each test. Otherwise the next test's lookups
      // would still be answered by this test's lambda.
      ContactInfoLookup.autoAnswer = null;
   }

   /** Answers every contact lookup with OK, the given contact codes ticked (null: as it opened). */
   void choose(int... codes) {
      ContactInfoLookup.autoAnswer = lookup -> {
         this.preselected.add(Arrays.toString(lookup.getSelectedContacts()));
         // A null array keeps the ticks the lookup opened with. Calling choose() with no codes
         // passes an empty array instead, which ticks nothing.
         if (codes != null) {
            // Codes with no matching contact are ignored, and the chosen contacts keep
            // address-book order.
            lookup.setSelectedContacts(Arrays.stream(this.app.getAddressBookModule().getContacts())
                  .filter(c -> Arrays.stream(codes).anyMatch(k -> k == c.getCode())).toArray(ContactInfoData[]::new));
         }
         // Returning true stands for pressing OK.
         return true;
      };
   }

   InvoiceDetailPanel detail(DetailFrame editor) {
      return (InvoiceDetailPanel)editor.getDetailPanel();
   }

   /** Column text of every row of the invoice list. */
   List<String> listColumn(int column) throws Exception {
      List<String> cells = new ArrayList<>();
      onEdt(() -> {
         for (int r = 0; r < this.panel.invoiceTable.getRowCount(); r++) {
            cells.add(String.valueOf(this.panel.invoiceTable.getValueAt(r, column)));
         }
      });
      return cells;
   }

   @Test
   void contactsChosenInTheEditorAreSavedShownAndKeptOnReopen() throws Exception {
      // The answer is installed before the click, since the lookup opens during the Contacts
      // click.
      choose(1, 2);
      click(null, "New Invoice");
      DetailFrame editor = editors().get(0);
      click(editor, "Contacts...");
      assertEquals("13%", detail(editor).taxPercentField.getText(), "empty tax % filled from John Carter's ON");
      String shown = find(editor, ContactAddressPane.class, p -> true).getText();
      assertTrue(shown.contains("John Carter\n250 Bay Street") && shown.contains("Maria Lopez"), shown);
      click(editor, "Save & Close");
      // The contact codes are stored joined by a semicolon, the first chosen contact fills
      // TableRef and TableRefCode, and the 13% shown is stored as the fraction 0.130000.
      assertEquals("1;2|1|1|0.130000", values("SELECT ContactLinkCodes, TableRef, TableRefCode, TaxPercentage FROM invoices"));
      // One list row, whose column 6 names both contacts separated by a semicolon.
      assertEquals("[John Carter;Maria Lopez]", listColumn(6).toString());

      // A typed tax percentage stays.
      click(null, "New Invoice");
      editor = editors().get(0);
      DetailFrame typed = editor;
      onEdt(() -> detail(typed).taxPercentField.setText("5"));
      click(editor, "Contacts...");
      assertEquals("5", detail(editor).taxPercentField.getText());
      click(editor, "Save & Close");
      // Ordered by Code, the first invoice keeps 0.130000 and the second stores the typed 5 as
      // 0.050000.
      assertEquals("0.130000|0.050000", values("SELECT TaxPercentage FROM invoices ORDER BY Code"));

      // Grouped by contact, each invoice shows under both contacts.
      click(null, "Linked Contacts");
      List<String> groups = listColumn(0);
      // Two contact groups, each holding both invoices, give 2 + 2 × 2 = 6 rows.
      assertEquals(6, groups.size(), groups.toString());
      assertTrue(groups.contains("John Carter") && groups.contains("Maria Lopez"), groups.toString());

      // Reopened, the lookup shows the stored contacts ticked; OK unchanged keeps them.
      this.preselected.clear();
      choose((int[])null);
      ModuleItemHandlerInterface handler = this.panel;
      // The fourth ModuleItemData argument carries the invoice code, here 1, as in the module-35
      // handler call further down.
      onEdt(() -> handler.openItem(new ModuleItemData(1, 1, 0, 1, 0), false, null));
      settle();
      editor = editors().get(0);
      click(editor, "Contacts...");
      // Exactly one lookup opened, and it showed the two stored contacts ticked.
      assertEquals("[[John Carter, Maria Lopez]]", this.preselected.toString());
      click(editor, "Save & Close");
      assertEquals("1;2", values("SELECT ContactLinkCodes FROM invoices WHERE Code = 1"));
   }

   /** Opens the host's contacts view, selects the contact with that index and uses the link item with that text. */
   void newInvoiceForContact(int index, String item) throws Exception {
      click(null, "Contacts...");
      // The contacts window is found by title among displayable frames, and get throws if it is
      // not open.
      JFrame view = (JFrame)Arrays.stream(Window.getWindows()).filter(w -> w instanceof JFrame && "Contacts".equals(((JFrame)w).getTitle())
            && w.isDisplayable()).findFirst().get();
      AbstractButton button = find(view, AbstractButton.class, b -> item.equals(b.getText()));
      // The link item stays disabled until a contact row is selected.
      assertFalse(button.isEnabled(), "no contact selected");
      onEdt(() -> find(view, JList.class, l -> true).setSelectedIndex(index));
      assertTrue(button.isEnabled());
      click(view, item);
   }

   @Test
   void newInvoiceForContactOpensTheEditorWithThatContactLinked() throws Exception {
      newInvoiceForContact(1, "New Invoice for Contact");
      assertEquals(1, editors().size());
      DetailFrame editor = editors().get(0);
      Invoice record = detail(editor).invoiceRecord;
      // List index 1 holds the contact with code 2, which becomes the invoice's TableRefCode.
      assertEquals("1 2", record.tableRef + " " + record.tableRefCode);
      assertTrue(find(editor, ContactAddressPane.class, p -> true).getText().startsWith("Maria Lopez\n18 Main Street"));
      assertEquals("0%", detail(editor).taxPercentField.getText(), "no tax type for NY");
      click(editor, "Save & Close");
      assertEquals("1|2|2|2\r1\rMaria Lopez", values("SELECT TableRef, TableRefCode, ContactLinkCodes, ContactLinks FROM invoices"));
   }

   @Test
   void storedLinkIsFollowedAndOpenItemOpensTheInvoice() throws Exception {
      newInvoiceForContact(0, "New Invoice");
      DetailFrame editor = editors().get(0);
      onEdt(() -> detail(editor).invoiceNumberField.setText("L-1"));
      click(editor, "Save");
      String code = values("SELECT Code FROM invoices");
      // Saving wrote one links row from module 35 and the new invoice's code to linked type 1,
      // code 1.
      assertEquals("35|" + code + "|1|1|1", values("SELECT module_type, item_code, item_user_code, linked_type, linked_code FROM links"));
      assertTrue(detail(editor).linksPanel.isVisible());
      click(editor, "Open Linked Message");
      // Opening the link shows the contact's address as a question, which the auto answer records
      // in asked.
      assertEquals("[Contact John Carter\n250 Bay Street\nFloor 12\nToronto ON  M5J 2N8\nCA]", this.asked.toString());
      click(editor, "Save & Close");

      // As the start's hosting code does: the item 35 handlers open the invoice.
      onEdt(() -> {
         for (ModuleItemHandlerInterface handler : this.app.getModuleItemHandlers(35)) {
            // Every handler registered for module 35 must report that it opened the item.
            assertTrue(handler.openItem(new ModuleItemData(1, 1, 0, Integer.parseInt(code), 0), false, null));
         }
      });
      settle();
      assertEquals(1, editors().size());
      assertEquals("L-1", detail(editors().get(0)).invoiceNumberField.getText());
      // Code 999 matches no invoice, so the editor count stays at one.
      onEdt(() -> this.panel.openItem(new ModuleItemData(1, 1, 0, 999, 0), false, null));
      settle();
      assertEquals(1, editors().size(), "an unknown invoice opens nothing");
   }
}

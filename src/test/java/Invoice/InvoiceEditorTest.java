/*
 * Screen tests for the invoice editor window. They cover new-invoice defaults, save and reopen of
 * every header field and line, date checks, total computing, close prompts, read-only mode,
 * deletion, change tracking and amount parsing. Private editor fields are reached by reflection
 * through get, and the helpers type, pick, index and enabled wrap it so that changes run on the
 * event thread. Expected dates and money are formatted in the default locale, so the tests match
 * whatever locale the JVM runs in.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.ModuleItemData;
import com.uvc.ui.DateField;
import frames.DetailFrame;
import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;

class InvoiceEditorTest extends HostTestBase {
   /**
    * GregorianCalendar counts months from 0, so month 2 is the third month. The two different days
    * let the test tell the two date fields apart.
    */
   static final String DATE_A = date(2026, 2, 4);
   static final String DATE_B = date(2026, 2, 9);

   static String date(int year, int month, int day) {
      // Short style in the default locale, the same text a new invoice's date field shows.
      return DateFormat.getDateInstance(DateFormat.SHORT).format(new GregorianCalendar(year, month, day).getTime());
   }

   static String money(String amount) {
      // Currency text in the default locale; for example, money("10") gives $10.00 under a US
      // locale.
      return NumberFormat.getCurrencyInstance().format(new BigDecimal(amount));
   }

   @SuppressWarnings("unchecked")
   static <T> T get(Object owner, String name) throws Exception {
      // Only fields declared on InvoiceDetailPanel itself are found, and an inherited one throws
      // NoSuchFieldException.
      Field field = InvoiceDetailPanel.class.getDeclaredField(name);
      field.setAccessible(true);
      // The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller uses
      // the result.
      return (T)field.get(owner);
   }

   static InvoiceDetailPanel detail(DetailFrame editor) {
      return (InvoiceDetailPanel)editor.getDetailPanel();
   }

   /** The text of a field, a date field's text box included. */
   static JTextComponent text(InvoiceDetailPanel p, String name) throws Exception {
      Component c = get(p, name);
      // A DateField is a container, so its inner text box is searched for. Any other name must be
      // a text component.
      return c instanceof DateField ? find((DateField)c, JTextComponent.class, t -> true) : (JTextComponent)c;
   }

   static void type(InvoiceDetailPanel p, String name, String value) throws Exception {
      JTextComponent field = text(p, name);
      onEdt(() -> field.setText(value));
   }

   static void pick(InvoiceDetailPanel p, String name, int index) throws Exception {
      JComboBox<?> combo = get(p, name);
      onEdt(() -> combo.setSelectedIndex(index));
   }

   static int index(InvoiceDetailPanel p, String name) throws Exception {
      return ((JComboBox<?>)get(p, name)).getSelectedIndex();
   }

   static boolean enabled(InvoiceDetailPanel p, String name) throws Exception {
      return ((Component)get(p, name)).isEnabled();
   }

   /** Opens a new invoice from the toolbar. */
   InvoiceDetailPanel newInvoice() throws Exception {
      click(null, "New Invoice");
      assertEquals(1, editors().size());
      return detail(editors().get(0));
   }

   /** Selects the list row and opens it from the toolbar. */
   InvoiceDetailPanel open(int listRow) throws Exception {
      // Open acts on the list's selected row, so the row is selected first, on the event thread.
      onEdt(() -> this.panel.invoiceTable.getTree().setSelectionRow(listRow));
      click(null, "Open");
      return detail(editors().get(0));
   }

   /** Puts the product of the item combo's given row on the invoice's first line. */
   static void product(InvoiceDetailPanel p, int comboRow) throws Exception {
      onEdt(() -> {
         p.itemsPanel.comboBox.setSelectedIndex(comboRow);
         p.itemsPanel.tableModel.setValueAt("", 0, 1);
      });
   }

   @Test
   void newInvoiceStartsTodayOpenUnprocessedAndTakesTheSelectedGroupsType() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(p, "invoiceDateField").getText());
      assertEquals("Open", ((JComboBox<?>)get(p, "statusCombo")).getSelectedItem().toString());
      assertEquals(0, index(p, "paymentStatusCombo"));
      assertEquals(0, index(p, "paymentTypeCombo"));
      assertTrue(p.ownerCombo.isEnabled());
      assertEquals(1, p.itemsPanel.tableModel.getRows().size());
      pick(p, "paymentTypeCombo", 2);
      click(editors().get(0), "Save & Close");
      // Picking payment type index 2 stores TermCode 3, with Status 1 and PaymentStatus 0 from the
      // defaults.
      assertEquals("3|1|0", values("SELECT TermCode, Status, PaymentStatus FROM invoices"));

      // Grouped by invoice type, row 0 is the On Account group, and a new invoice created while it
      // is selected takes that group's payment type index 2.
      click(null, "Invoice Type");
      onEdt(() -> this.panel.invoiceTable.getTree().setSelectionRow(0));
      assertEquals(2, index(newInvoice(), "paymentTypeCombo"), "the On Account group gives its type");
   }

   /** Fills every header field of a new invoice with the second set of values. */
   static void fill(InvoiceDetailPanel p) throws Exception {
      type(p, "invoiceNumberField", "A-7");
      type(p, "invoiceDateField", DATE_A);
      type(p, "poNumberField", "PO-9");
      type(p, "shippingDateField", DATE_B);
      type(p, "trackingArea", "TRK-5");
      type(p, "descriptionField", "Desk order");
      pick(p, "currencyCombo", 1);
      pick(p, "paymentTypeCombo", 3);
      pick(p, "shippingMethodCombo", 4);
      pick(p, "statusCombo", 4);
      pick(p, "paymentStatusCombo", 2);
      onEdt(() -> ((JToggleButton)get(p, "sentCheckBox")).setSelected(true));
   }

   @Test
   void openShowsEveryStoredFieldAndTheLinesAndASecondOpenReusesTheWindow() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      product(p, 1);
      // The + button adds a second line, which then gets the product of combo row 0.
      click(editors().get(0), "+");
      onEdt(() -> {
         p.itemsPanel.comboBox.setSelectedIndex(0);
         p.itemsPanel.tableModel.setValueAt("", 1, 1);
      });
      fill(p);
      type(p, "shippingField", "10");
      type(p, "taxPercentField", "12");
      type(p, "creditField", "5");
      click(editors().get(0), "Save & Close");
      assertTrue(editors().isEmpty());

      InvoiceDetailPanel o = open(0);
      assertEquals("A-7", o.invoiceNumberField.getText());
      for (String[] f : new String[][] {{"invoiceDateField", DATE_A}, {"poNumberField", "PO-9"}, {"shippingDateField", DATE_B},
            {"trackingArea", "TRK-5"}, {"descriptionField", "Desk order"}, {"shippingField", money("10")},
            {"taxPercentField", "12%"}, {"creditField", money("5")}}) {
         assertEquals(f[1], text(o, f[0]).getText(), f[0]);
      }
      // The indexes match the picks in fill, in the same order.
      assertEquals("[1, 3, 4, 4, 2]", List.of(index(o, "currencyCombo"), index(o, "paymentTypeCombo"),
            index(o, "shippingMethodCombo"), index(o, "statusCombo"), index(o, "paymentStatusCombo")).toString());
      assertTrue(((JToggleButton)get(o, "sentCheckBox")).isSelected());
      // The owner can be chosen only while the invoice is new; a stored invoice disables it.
      assertFalse(o.ownerCombo.isEnabled());
      List<String> lines = new ArrayList<>();
      for (Object line : o.itemsPanel.tableModel.getRows()) {
         // The first seven characters identify each line's product, in the order the lines were
         // entered: combo row 1 first, then row 0.
         lines.add(((InvoiceItem)line).description.substring(0, 7));
      }
      assertEquals("[PAP-500, KIT-PAP]", lines.toString());

      DetailFrame first = editors().get(0);
      // Open with the same invoice still selected brings back the existing window instead of
      // opening a second one.
      click(null, "Open");
      assertEquals(1, editors().size());
      assertSame(first, editors().get(0));
   }

   @Test
   void saveRefusesBadDatesComputesTotalsShowsTheNumberAndCloseAsksOnlyAboutChanges() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      DetailFrame editor = editors().get(0);
      // Each bad date stops the save with one question naming the rejected text, and no row is
      // written.
      type(p, "invoiceDateField", "13/45/26");
      click(editor, "Save");
      type(p, "invoiceDateField", DATE_A);
      type(p, "shippingDateField", "never");
      click(editor, "Save");
      assertEquals(2, this.asked.size(), this.asked.toString());
      assertTrue(this.asked.get(0).contains("13/45/26") && this.asked.get(1).contains("never"), this.asked.toString());
      assertEquals("0", values("SELECT COUNT(*) FROM invoices"));
      // An empty shipping date is accepted, so clearing it lets the later save pass.
      type(p, "shippingDateField", "");

      product(p, 0);
      type(p, "subTotalField", "100");
      type(p, "shippingField", "10");
      type(p, "taxPercentField", "12");
      // Tax is 12% of subtotal plus shipping: (100 + 10) × 0.12 = 13.20.
      assertEquals(money("13.20"), text(p, "taxField").getText());
      type(p, "creditField", "5");
      // Total is 100 + 10 + 13.20 − 5 = 118.20.
      assertEquals(money("118.20"), text(p, "totalField").getText());
      type(p, "taxField", "20");
      // With the tax typed as 20, the percentage stays 12 and the total becomes 100 + 10 + 20 − 5
      // = 125.
      assertEquals(money("125"), text(p, "totalField").getText(), "a typed tax only rebalances");
      click(editor, "Save");
      assertTrue(editor.isDisplayable());
      // A blank invoice number is given 1001 on the first save, and plain Save leaves the editor
      // open.
      assertEquals("1001", p.invoiceNumberField.getText());
      // The stored row keeps the 12% rate as 0.120000 beside the typed tax amount of 20.00.
      assertEquals("1001|100.00|0.120000|20.00|125.00|CA", values("SELECT InvoiceNumber, SubTotal, TaxPercentage, TaxAmount, Total, Currency FROM invoices"));
      assertEquals("1001", this.panel.invoiceTable.getValueAt(0, 0).toString());

      this.asked.clear();
      click(editor, "Close");
      assertTrue(editors().isEmpty() && this.asked.isEmpty(), "saved and unchanged: no question " + this.asked);

      // Close asks once per try. Cancel keeps the editor, No closes without saving and Yes saves,
      // which makes the three questions counted below.
      this.answer = JOptionPane.CANCEL_OPTION;
      type(open(0), "poNumberField", "PO-1");
      click(editors().get(0), "Close");
      assertEquals(1, editors().size(), "Cancel keeps it open");
      this.answer = JOptionPane.NO_OPTION;
      click(editors().get(0), "Close");
      assertTrue(editors().isEmpty());
      assertEquals("", values("SELECT PurchaseOrderReference FROM invoices"));
      this.answer = JOptionPane.YES_OPTION;
      type(open(0), "poNumberField", "PO-2");
      click(editors().get(0), "Close");
      assertTrue(editors().isEmpty());
      assertEquals("PO-2", values("SELECT PurchaseOrderReference FROM invoices"));
      assertEquals(3, this.asked.size());

      // Read-only: saving is off and closing asks nothing.
      this.asked.clear();
      // The second argument, true, opens the invoice read-only.
      onEdt(() -> this.panel.openItem(new ModuleItemData(1, 1, 0, 1, 0), true, null));
      settle();
      InvoiceDetailPanel r = detail(editors().get(0));
      assertFalse(enabled(r, "saveCloseToolbarButton") || enabled(r, "saveToolbarButton") || enabled(r, "fileMenuDelete"));
      type(r, "poNumberField", "PO-3");
      click(editors().get(0), "Close");
      assertTrue(editors().isEmpty() && this.asked.isEmpty());
      // The edit typed into the read-only editor was dropped on close.
      assertEquals("PO-2", values("SELECT PurchaseOrderReference FROM invoices"));
   }

   @Test
   void deleteFromTheEditorAsksDeletesClosesAndLeavesTheList() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      assertFalse(enabled(p, "fileMenuDelete"), "nothing to delete before the first save");
      click(editors().get(0), "Save");
      assertTrue(enabled(p, "fileMenuDelete") && enabled(p, "deleteToolbarButton"), "the first save stored it");
      click(editors().get(0), "Close");
      open(0);
      click(editors().get(0), "Close");
      assertTrue(editors().isEmpty() && this.asked.isEmpty(), "a reopened invoice without lines asks nothing " + this.asked);
      InvoiceDetailPanel o = open(0);
      assertTrue(enabled(o, "fileMenuDelete") && enabled(o, "saveCloseToolbarButton"));
      this.answer = JOptionPane.NO_OPTION;
      click(editors().get(0), "Delete...");
      // Answering No leaves the row untouched, while Yes sets Deleted to true rather than removing
      // the row.
      assertEquals("false", values("SELECT Deleted FROM invoices"));
      this.answer = JOptionPane.YES_OPTION;
      click(editors().get(0), "Delete...");
      assertTrue(this.asked.get(0).startsWith("Are you sure"), this.asked.toString());
      assertTrue(editors().isEmpty());
      assertEquals("true", values("SELECT Deleted FROM invoices"));
      assertEquals(0, this.panel.invoiceTable.getRowCount());
   }

   @Test
   void changesAreCountedOnceFlaggedAndStayDirty() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      // collectChanges is private, so it is called by reflection, and its int result is the number
      // of changed fields.
      Method collect = InvoiceDetailPanel.class.getDeclaredMethod("collectChanges");
      collect.setAccessible(true);
      // dirtyFields is declared on the record's superclass, so it is looked up there.
      Field dirtyFields = p.invoiceRecord.getClass().getSuperclass().getDeclaredField("dirtyFields");
      dirtyFields.setAccessible(true);
      int[] counts = new int[3];
      // The first call copies the new invoice's fields, and only the second call's count is kept.
      onEdt(() -> collect.invoke(p));
      onEdt(() -> counts[0] = (int)collect.invoke(p));
      assertEquals(1, counts[0], "once copied, a new invoice still counts its currency");
      assertTrue(((Set<?>)dirtyFields.get(p.invoiceRecord)).containsAll(List.of("Currency", "InvoiceNumber", "CategoryLinks")));
      click(editors().get(0), "Save & Close");

      InvoiceDetailPanel o = open(0);
      onEdt(() -> counts[1] = (int)collect.invoke(o));
      pick(o, "statusCombo", 3);
      type(o, "descriptionField", "changed");
      onEdt(() -> counts[2] = (int)collect.invoke(o));
      // The counts are 1 for the new invoice's currency on the second call, 0 for an unchanged
      // reopened invoice, and 2 after the status and description edits.
      assertEquals("[1, 0, 2]", Arrays.toString(counts));
      assertTrue(((Set<?>)dirtyFields.get(o.invoiceRecord)).containsAll(List.of("Status", "Description")));
      // Once isModified has seen a change, later calls report modified with nothing changed since.
      type(o, "poNumberField", "PO-4");
      onEdt(() -> assertTrue(o.isModified(0)));
      onEdt(() -> assertTrue(o.isModified(0)));
   }

   @Test
   void amountsParseWithOrWithoutSymbols() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      // A currency-formatted amount parses back to its number, and compareTo ignores scale, so
      // 12.50 equals 12.5.
      assertEquals(0, new BigDecimal("12.5").compareTo(p.parseAmount(money("12.50"), false)));
      assertEquals(0, new BigDecimal("1234.5").compareTo(p.parseAmount(NumberFormat.getInstance().format(1234.5), false)));
      // With the percent flag true, the value is divided by 100 with or without a % sign: 12%
      // gives 0.12 and 7.5 gives 0.075.
      assertEquals(0, new BigDecimal("0.12").compareTo(p.parseAmount("12%", true)));
      assertEquals(0, new BigDecimal("0.075").compareTo(p.parseAmount("7.5", true)));
      // Empty or unreadable text gives BigDecimal.ZERO. assertEquals uses equals, which also
      // checks scale, so the result must have scale 0.
      assertEquals(BigDecimal.ZERO, p.parseAmount("", false));
      assertEquals(BigDecimal.ZERO, p.parseAmount("abc", true));
   }
}

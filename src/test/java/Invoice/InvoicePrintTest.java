/*
 * Tests the document text that the invoice print panel builds for one saved invoice, and the full
 * path from the list's Print button through the print dialog, preview and saved settings. The
 * invoice gets three lines through the stored procedure. print() builds a panel from preference
 * properties that carry the panel's prefix, picks a document type radio button and returns
 * buildDocument's text. Modal dialogs are opened with press, which queues the click, and found by
 * title with dialog, which polls, so the test thread never waits inside a modal loop. Amounts are
 * compared through the default-locale currency format.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Invoice.contacts.InvoicePrintPanel;
import Invoice.queries.InvoiceQueries;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.PreferenceProperties;
import data.model.InvoiceLines;
import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class InvoicePrintTest extends HostTestBase {
   /** An unpaid On Account invoice (UPS) to John Carter with three lines, the last with notes. */
   private Invoice saveInvoice() throws Exception {
      Invoice inv = new Invoice();
      inv.userCode = 1;
      inv.createdUserCode = 1;
      inv.invoiceNumber = "INV-7";
      inv.invoiceDate = new Date();
      inv.currency = "CA";
      // The header amounts agree with the lines but are set here rather than computed: 3 × 8.99 +
      // 2 × 12.50 + 75.00 = 126.97; 13% of that is 16.5061, which rounds to 16.51; the total is
      // 143.48.
      inv.subTotal = new BigDecimal("126.97");
      inv.shippingAmount = BigDecimal.ZERO;
      inv.taxPercentage = new BigDecimal("0.13");
      inv.taxAmount = new BigDecimal("16.51");
      inv.creditAmount = BigDecimal.ZERO;
      inv.total = new BigDecimal("143.48");
      inv.termCode = 3;
      inv.shippingMethodCode = 1;
      inv.status = 1; // Open, listed by the All Active view
      // The contact name after the second carriage return is what the To: block prints.
      inv.contactLinks = "1\r1\rJohn Carter";
      assertTrue(InvoiceQueries.saveInvoice(this.app.getGlobalPool(), inv, new InvoiceLines(0), true, false));
      line(inv, 1, 3, "8.99", "LOT-A7", "PAP-500 Copy paper");
      line(inv, 2, 2, "12.50", "", "PEN-BLU12 Pens");
      // Text after the carriage return is the line's notes, printed on its own indented line under
      // the item.
      line(inv, 5, 1, "75.00", "", "SRV-SETUP Setup\rOn site, half day");
      return inv;
   }

   private void line(Invoice inv, int product, float quantity, String price, String lot, String description) {
      InvoiceItem item = new InvoiceItem();
      item.invoiceCode = inv.code;
      item.userCode = 1;
      item.productCode = product;
      item.quantity = quantity;
      item.currency = "CA";
      item.price = new BigDecimal(price);
      item.lotNumber = lot;
      item.description = description;
      item.indexOffset = product;
      // Uses the same procedure and parameter layout as the list test: parameter 0 is a short
      // zero, the item's values start at index 1, and a nonzero key is required.
      RemoteProcedureInterface proc = this.app.getGlobalPool().getRemoteProcedure("GV_InvoiceItem_900", 14, null);
      proc.setParamValue(0, (short)0);
      item.setParamValues(proc, 1);
      assertTrue(proc.executeSqlWithPKey() != 0);
      proc.close();
   }

   /** The document text of a print panel on that invoice, type and settings (key, value pairs). */
   private String print(Invoice inv, String type, String... settings) throws Exception {
      PreferenceProperties props = new PreferenceProperties();
      for (int i = 0; i < settings.length; i += 2) {
         // Each key gets the panel's prefix. Settings must come in pairs; an odd count reads past
         // the end of the array and throws.
         props.setProperty("InvoicePrintPanel." + settings[i], settings[i + 1]);
      }
      // A one-element array lets the event-thread lambda hand the text back.
      String[] text = new String[1];
      onEdt(() -> {
         InvoicePrintPanel p = new InvoicePrintPanel(this.app, props, this.panel, inv, true);
         p.initialize(null, null);
         find(p, JRadioButton.class, b -> type.equals(b.getText())).setSelected(true);
         text[0] = p.buildDocument().getText();
      });
      return text[0];
   }

   private static String money(String amount) {
      // Expectations go through the same default-locale format as the document, so they hold in
      // any locale.
      return NumberFormat.getCurrencyInstance().format(new BigDecimal(amount));
   }

   private void setSiteCode(String code) {
      ((common.UserPreferenceData)this.app.getUserPreferenceData()).siteCode = code;
   }

   /** Clicks without waiting, for buttons that open a modal dialog. */
   private static void press(Container root, String text) throws Exception {
      AbstractButton[] b = new AbstractButton[1];
      onEdt(() -> b[0] = find(root, AbstractButton.class, x -> text.equals(x.getText())));
      assertNotNull(b[0], text);
      // invokeLater queues the click instead of running it. doClick on a button that opens a modal
      // dialog would not return until the dialog closed, and onEdt would wait on it.
      SwingUtilities.invokeLater(b[0]::doClick);
   }

   private static JDialog dialog(String title) throws Exception {
      JDialog[] found = new JDialog[1];
      // Polls every 50 ms, up to 200 times (about 10 seconds), for a showing JDialog with exactly
      // that title, and fails if none appears.
      for (int i = 0; i < 200 && found[0] == null; i++) {
         Thread.sleep(50);
         onEdt(() -> {
            for (Window w : Window.getWindows()) {
               if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) {
                  found[0] = (JDialog)w;
               }
            }
         });
      }
      assertNotNull(found[0], title);
      return found[0];
   }

   @Test
   void mainWindowPrintShowsPanelPreviewsAndKeepsSettings() throws Exception {
      saveInvoice();
      // The refresh and settle make sure row 0 exists before it is selected.
      onEdt(() -> this.panel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null));
      settle();
      onEdt(() -> this.panel.invoiceTable.getTree().setSelectionRow(0));
      press(this.host.frame, "Print");
      JDialog print = dialog("Print");
      InvoicePrintPanel[] p = new InvoicePrintPanel[1];
      onEdt(() -> {
         p[0] = find(print, InvoicePrintPanel.class, x -> true);
         JTabbedPane tabs = find(p[0], JTabbedPane.class, x -> true);
         assertEquals("General", tabs.getTitleAt(0));
         assertEquals("Page Setup", tabs.getTitleAt(1));
         // The first text field in the panel is the company name, as the stored property checked
         // below shows.
         find(p[0], JTextField.class, x -> true).setText("Northline Office Supply Ltd.");
         find(p[0], JRadioButton.class, b -> "Receipt".equals(b.getText())).setSelected(true);
      });
      press(print, "Preview");
      JDialog preview = dialog("Print Preview");
      // The receipt preview must report exactly one page.
      onEdt(() -> assertNotNull(find(preview, JLabel.class, l -> "1 page".equals(l.getText()))));
      press(preview, "Close");
      press(print, "OK");
      // OK closes the dialog through a queued click, so this waits up to 5 seconds for it to be
      // disposed.
      for (int i = 0; i < 100 && print.isDisplayable(); i++) {
         Thread.sleep(50);
      }
      assertFalse(print.isDisplayable());
      // OK stored the company name in the remote user-preference store under the prefixed key.
      assertEquals("Northline Office Supply Ltd.", this.app.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE)
            .getProperty("InvoicePrintPanel.CompanyName"));
      String[] text = new String[1];
      onEdt(() -> text[0] = p[0].buildDocument().getText());
      // The panel still builds its document after the dialog is gone. With no payment recorded,
      // the whole total is due.
      for (String part : new String[] {"RECEIPT", "Invoice #INV-7", "Northline Office Supply Ltd.", "To:\nJohn Carter\n",
            "Copy paper, ream of 500 sheets\t3\t" + money("8.99") + "\t" + money("26.97"), "\n          On site, half day",
            "Balance Due: \t" + money("143.48"), "Thank you for your business!"}) {
         assertTrue(text[0].contains(part), part + " in\n" + text[0]);
      }
      // the saved settings come back in the next panel
      onEdt(() -> {
         // A fresh panel from getPrintingPreferencePanels reads the stored company name when it is
         // initialized.
         InvoicePrintPanel next = (InvoicePrintPanel)this.panel.getPrintingPreferencePanels()[0];
         next.initialize(null, null);
         assertEquals("Northline Office Supply Ltd.", find(next, JTextField.class, x -> true).getText());
      });
   }

   @Test
   void documentTypesChooseTitleTablesAndFooter() throws Exception {
      Invoice inv = saveInvoice();
      String invoice = print(inv, "Invoice", "CompanyName", "Northline");
      assertTrue(invoice.contains("\tINVOICE\n"));
      assertTrue(invoice.contains("Description\tQuantity\tPrice\tAmount\n"));
      // The Invoice type prints payment terms whose payee line names the configured company.
      assertTrue(invoice.contains("Payment is due within 30 days of receipt of this invoice\nPlease make payments payable to Northline\n"));
      assertTrue(invoice.contains("Balance Paid: \t" + money("0")));
      String quote = print(inv, "Quote");
      assertTrue(quote.contains("\tQUOTE\n") && quote.contains("Quote #INV-7"));
      assertTrue(quote.contains("This quote is valid for 30 days"));
      // A quote prints neither a balance nor payment terms.
      assertFalse(quote.contains("Balance Due") || quote.contains("Payment is due"));
      String slip = print(inv, "Packing Slip");
      assertTrue(slip.contains("PACKING SLIP") && slip.contains("Invoice #INV-7"));
      assertTrue(slip.contains("Description\tQuantity\n"));
      // A packing slip has no price or amount columns, so even the 75.00 line price is absent.
      assertFalse(slip.contains("Subtotal") || slip.contains(money("75.00")) || slip.contains("Payment is due"));
      String receipt = print(inv, "Receipt");
      assertTrue(receipt.contains("RECEIPT") && receipt.contains("Thank you for your business!"));
      assertFalse(receipt.contains("Payment is due"));
   }

   @Test
   void totalsAndBalanceFollowPaymentStatusAndSiteType() throws Exception {
      Invoice inv = saveInvoice();
      // Only the in-memory invoice changes; print uses this object. With paymentStatus 2 the whole
      // total shows as paid, nothing is due, a PAID stamp appears and the terms are dropped.
      inv.paymentStatus = 2;
      String paid = print(inv, "Invoice");
      assertTrue(paid.contains("Balance Paid: \t" + money("143.48")));
      assertTrue(paid.contains("Balance Due: \t" + money("0") + "\n"));
      assertTrue(paid.contains("\tPAID\n"));
      assertFalse(paid.contains("Payment is due"));
      // This site code switches to the detailed layout: number and date on one line, customer
      // number, both addresses, product code and lot columns, a currency code after the total, a
      // payment status line and the shipping method.
      setSiteCode("CPRPR");
      String detailed = print(inv, "Invoice");
      assertTrue(detailed.contains("Invoice # INV-7\tInvoice Date: "));
      assertTrue(detailed.contains("Customer No.: C-1001"));
      assertTrue(detailed.contains("Shipping Address:\n75 Industrial Road"));
      assertTrue(detailed.contains("Billing Address:\n250 Bay Street"));
      assertTrue(detailed.contains("Copy paper, ream of 500 sheets\tPAP-500\t3\tLOT-A7\t"));
      assertTrue(detailed.contains("Total: \t" + money("143.48") + " CAD"));
      assertTrue(detailed.contains("Payment Status: \tPAID"));
      assertTrue(detailed.contains("Shipping Method: UPS"));
      inv.paymentStatus = 0;
      // Currency US prints as USD. With paymentStatus 0 the full balance is due and shown as
      // PENDING.
      inv.currency = "US";
      String pending = print(inv, "Invoice");
      assertTrue(pending.contains("Balance Due: \t" + money("143.48") + " USD"));
      assertTrue(pending.contains("Payment Status: \tPENDING"));
      inv.total = new BigDecimal("0.00");
      // A zero total drops the Payment Status line altogether.
      assertFalse(print(inv, "Invoice").contains("Payment Status"));
   }

   @Test
   void addressChoiceFollowsSettingAndClientCountry() throws Exception {
      Invoice inv = saveInvoice();
      String[] both = {"Address1", "1 Home Road", "Address2", "2 Away Avenue"};
      // SelectedAddress 0 and 1 pick Address1 and Address2 directly.
      String first = print(inv, "Invoice", both[0], both[1], both[2], both[3], "SelectedAddress", "0");
      assertTrue(first.contains("1 Home Road") && !first.contains("2 Away Avenue"));
      String second = print(inv, "Invoice", both[0], both[1], both[2], both[3], "SelectedAddress", "1");
      assertTrue(second.contains("2 Away Avenue") && !second.contains("1 Home Road"));
      // automatic: the client's (shipping) country CA matches ignoring case -> Address 1, else Address 2
      String home = print(inv, "Invoice", both[0], both[1], both[2], both[3], "SelectedAddress", "2", "AutoAddressCountry", "ca");
      assertTrue(home.contains("1 Home Road") && !home.contains("2 Away Avenue"));
      String away = print(inv, "Invoice", both[0], both[1], both[2], both[3], "SelectedAddress", "2", "AutoAddressCountry", "US");
      assertTrue(away.contains("2 Away Avenue") && !away.contains("1 Home Road"));
      // site type 0 always chooses automatically
      setSiteCode("CPRPR");
      String forced = print(inv, "Invoice", both[0], both[1], both[2], both[3], "SelectedAddress", "0", "AutoAddressCountry", "US");
      assertTrue(forced.contains("2 Away Avenue") && !forced.contains("1 Home Road"));
   }
}

/*
 * Tests the invoice list panel against four saved invoices. It checks which rows each view,
 * folder, search box and find panel filter shows, and how grouping, sort order and collapsed
 * groups carry across the menu bar, the popup menu and the table header. It also checks what the
 * panel's item filter and the tree model's loader return when called directly. Helpers save
 * invoices through the same query and stored procedure the editor uses, then refresh the panel. UI
 * steps run on the event thread, and steps that start a reload wait for it before rows are read;
 * rows are compared as descriptions, with group nodes in brackets.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Invoice.queries.InvoiceQueries;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.ui.ActionCheckBox;
import com.uvc.ui.DatePicker;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.tree.GroupNode;
import data.model.InvoiceLines;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
import org.junit.jupiter.api.Test;

class InvoiceListTest extends HostTestBase {
   /**
    * A, B and C contain "for", B and C also hold the words the search tests look for, and D holds
    * none of them, so renaming one changes which rows those tests expect.
    */
   static final String A = "Chairs for Acme", B = "Toner for Harbour", C = "Quote for pens", D = "Printer setup";

   static Date day(String iso) {
      // Uses local midnight in the default zone, so a default-zone DateFormat prints the same
      // calendar day that the test named.
      return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()).toInstant());
   }

   static Invoice invoice(String description, int status, int type, String date, String categories, String contacts, String total) {
      Invoice invoice = new Invoice();
      invoice.userCode = 1;
      invoice.createdUserCode = 1;
      invoice.description = description;
      invoice.status = status;
      // The type argument lands in termCode, which the folder combo filters on; status is what the
      // View combo filters on.
      invoice.termCode = type;
      invoice.invoiceDate = day(date);
      invoice.currency = "CA";
      invoice.categoryLinks = categories;
      invoice.contactLinks = contacts;
      invoice.total = new BigDecimal(total);
      return invoice;
   }

   /** Saves the invoice and one line for the product, as the editor does. */
   Invoice save(Invoice invoice, int product, String lot) {
      // The header is saved first with an empty line list, because the line below is built from
      // invoice.code.
      assertTrue(InvoiceQueries.saveInvoice(app.getGlobalPool(), invoice, new InvoiceLines(0), true, false));
      RemoteProcedureInterface proc = app.getGlobalPool().getRemoteProcedure("GV_InvoiceItem_900", 14, null);
      // Parameter 0 gets a short zero and the item fills parameters from index 1 on; the product
      // and lot written here are what the find panel's Product and Lot # filters match.
      proc.setParamValue(0, (short)0);
      new InvoiceItem(0, 1, invoice.code, product, "", 1, "CA", BigDecimal.ONE, lot, 0, 0, 0, 1, false).setParamValues(proc, 1);
      assertTrue(proc.executeSqlWithPKey() != 0);
      proc.close();
      return invoice;
   }

   /** Saves A Open/Credit Card, B Shipped/PayPal, C Quote/On Account, D Closed/Other (D's product is the group of A's), reloads. */
   Invoice fixture() throws Exception {
      // B is built apart because only B carries the tracking number, shipping date, tax and
      // shipping amounts that the column test reads back cell by cell.
      Invoice b = invoice(B, 4, 2, "2026-11-20", "Business", "1\r1\rJohn Carter", "402.28");
      b.trackingNumber = "1Z9";
      b.shippingDate = day("2026-11-22");
      b.taxAmount = new BigDecimal("46.28");
      b.shippingAmount = new BigDecimal("5.00");
      save(invoice(A, 1, 1, "2026-12-15", null, null, "15.81"), 1, "LOT-A7");
      save(b, 3, "");
      save(invoice(C, 0, 3, "2026-12-05", "Urgent,Personal", "1;2\r1;1\rJohn Carter;Maria Lopez", "14.12"), 2, "LOT-B2");
      save(invoice(D, 2, 4, "2026-10-01", "Personal", null, "1500"), 4, "");
      // The refresh runs inside act, so the list has finished reloading before any test reads
      // rows.
      act(() -> panel.refreshScreen(RefreshType.NORMAL, null));
      return b;
   }

   /** "[group]" or the invoice's description. */
   static String name(Object node) {
      // Group nodes fall back to toString, so a category group reads "[Business]".
      return node instanceof InvoiceTreeNode ? ((InvoiceTreeNode)node).invoice.description : "[" + node + "]";
   }

   /** The shown rows. */
   List<String> rows() throws Exception {
      List<String> rows = new ArrayList<>();
      onEdt(() -> {
         for (int r = 0; r < panel.invoiceTable.getRowCount(); r++) {
            // Rows come from the tree's visible paths, so the children of a collapsed group are
            // left out while the group row itself stays.
            rows.add(name(panel.invoiceTable.getTree().getPathForRow(r).getLastPathComponent()));
         }
      });
      return rows;
   }

   static String items(JComboBox<?> combo) {
      // Each entry goes through String.valueOf, so a null item prints as "null" instead of
      // failing.
      return IntStream.range(0, combo.getItemCount()).mapToObj(i -> String.valueOf(combo.getItemAt(i))).toList().toString();
   }

   <T> T labelled(String label) {
      // Finds the label by exact text among panel.getPanel()'s descendants and returns the
      // component it labels. The cast to T is unchecked, so assigning the result to the wrong type
      // fails only at the caller.
      return (T)find(panel.getPanel(), JLabel.class, l -> label.equals(l.getText())).getLabelFor();
   }

   String status() {
      // Matches by substring, because after a selection the same label also carries the "items
      // selected" part.
      return find(panel, JLabel.class, l -> String.valueOf(l.getText()).contains("Record(s)")).getText();
   }

   void enter(JTextField field, String text) throws Exception {
      act(() -> {
         field.setText(text);
         // postActionEvent fires the field's action listeners as Enter would, and that is what
         // starts the search; setText by itself fires no action event.
         field.postActionEvent();
      });
   }

   /** Does that on the event thread, then waits for the reload it starts. */
   void act(EdtAction action) throws Exception {
      onEdt(action);
      settle();
   }

   JMenu menu(java.awt.Container in, String text) {
      return find(in, JMenu.class, m -> text.equals(m.getText()));
   }

   @Test
   void listShowsTheUsersInvoicesWithTheirColumns() throws Exception {
      Invoice b = fixture();
      assertEquals("[My Invoices]", items(((UserSelectionPanel)panel.getPanel()).userCombo));
      assertEquals("[All, Credit Card, PayPal, On Account, Other, N/A]", items(panel.folderCombo));
      assertEquals("[All, All Active, Quote, Open, Closed, Cancelled, Shipped]", items((JComboBox<?>)labelled("View:")));
      // Only A (status 1) and B (status 4) show by default, the same pair that
      // acceptsItemFiltersByStatusRuleAndTermCode shows view 1, All Active, accepting.
      assertEquals(List.of(A, B), rows());
      List<String> cells = new ArrayList<>();
      onEdt(() -> {
         // Reads model columns 0 to 13 of row 1, which is B. Column 5 is the categories cell,
         // whose style must also carry an icon.
         for (int c = 0; c < 14; c++) {
            cells.add(panel.invoiceTable.getModel().getValueAt(1, c).toString());
         }
         assertNotNull(((CellValue)panel.invoiceTable.getModel().getValueAt(1, 5)).style.icon);
      });
      DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
      NumberFormat money = NumberFormat.getCurrencyInstance();
      // Tax, shipping and total are expected in the default-locale currency format, and dates in
      // the default short format.
      assertEquals(List.of(b.invoiceNumber, B, "Shipped", "PayPal", date.format(b.invoiceDate), "Business", "John Carter", "CA",
         "Unprocessed", date.format(b.shippingDate), "1Z9", money.format(46.28), money.format(5), money.format(402.28)), cells);
      assertEquals("2 Record(s) found", status());
      // With nothing selected, all four toolbar actions are disabled.
      assertEquals("[false, false, false, false]", enabled());
      onEdt(() -> panel.invoiceTable.setRowSelectionInterval(0, 1));
      // With two rows selected, the status label appends the selection count after one or more
      // spaces.
      assertTrue(status().matches("2 Record\\(s\\) found +2 items selected"), status());
      assertEquals("[true, true, true, true]", enabled());
   }

   /** Whether Open, Delete, Print and Categories are enabled on the toolbar. */
   String enabled() {
      // Takes the first toolbar found in the host frame.
      JToolBar bar = find(host.frame, JToolBar.class, t -> true);
      return Stream.of("Open", "Delete", "Print", "Categories").map(a -> find(bar, AbstractButton.class, x -> a.equals(x.getText())).isEnabled())
         .toList().toString();
   }

   @Test
   void viewTypeSearchAndFindPanelFilterTheList() throws Exception {
      fixture();
      JComboBox<?> view = labelled("View:");
      // Quote is status 0, so only C remains.
      act(() -> view.setSelectedItem("Quote"));
      assertEquals(List.of(C), rows());
      act(() -> view.setSelectedItem("All"));
      // Index 2 is PayPal in the folder order asserted in the first test, so only B (term 2)
      // remains.
      act(() -> panel.folderCombo.setSelectedIndex(2));
      assertEquals(List.of(B), rows());
      act(() -> panel.folderCombo.setSelectedIndex(0));
      // Upper-case text still finds B, so the search ignores case.
      enter(panel.searchBar, "HARBOUR");
      assertEquals(List.of(B), rows());
      enter(panel.searchBar, "nothing like it");
      assertEquals("0 Record(s) found", status());
      // With View and folder both on All, an empty search brings back all four invoices.
      enter(panel.searchBar, "");
      assertEquals(List.of(A, B, C, D), rows());

      click(null, "Find");
      JTextField text = labelled("Text"), lot = labelled("Lot #");
      JComboBox<?> product = labelled("Product:");
      // The first DatePicker in the panel is taken as the From date; To is found through its
      // label.
      JTextField from = find(find(panel, DatePicker.class, p -> true), JTextField.class, f -> true);
      JTextField to = find((DatePicker)labelled("To"), JTextField.class, f -> true);
      ActionCheckBox dates = find(panel, ActionCheckBox.class, x -> true);
      DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
      onEdt(() -> {
         // The first click turns the date range on. Setting the text does not search; Enter in the
         // Text field does. With 1 Nov to 10 Dec, B (20 Nov) and C (5 Dec) stay while A (15 Dec)
         // and D (1 Oct) drop, so the text "for" leaves B and C.
         dates.doClick();
         from.setText(format.format(day("2026-11-01")));
         to.setText(format.format(day("2026-12-10")));
      });
      enter(text, "for");
      assertEquals(List.of(B, C), rows());
      // Lower-case "lot-b" matches C's LOT-B2 as a prefix.
      enter(lot, "lot-b");
      assertEquals(List.of(C), rows());
      act(() -> {
         // The second click turns the date range off again.
         dates.doClick();
         text.setText("");
         lot.setText("");
         // Product 1 is A's, and D's product is its group, so both show. Choosing the product
         // reruns the search without Enter.
         product.setSelectedItem(panel.findProductById(1, true));
      });
      assertEquals(List.of(A, D), rows(), "choosing a product searches");
      onEdt(() -> {
         dates.doClick();
         // The third click turns the range back on with a From value that can't be parsed. The
         // search started by Enter reports it in the last prompt, and the earlier rows A and D
         // remain.
         from.setText("13/45/26");
      });
      enter(text, "");
      assertTrue(asked.get(asked.size() - 1).contains("is not a valid date"), asked.toString());
      assertEquals(List.of(A, D), rows());
   }

   @Test
   void groupAndSortFromBothMenusHeaderAndSortByKeepCollapsedGroups() throws Exception {
      fixture();
      JComboBox<?> view = labelled("View:");
      act(() -> view.setSelectedItem("All"));
      JMenu viewMenu = menu(host.frame.getJMenuBar(), "View");
      // C has two categories and appears under both Personal and Urgent, while A has none and
      // stays ungrouped at the end. The status still counts 4 distinct invoices, not 8 rows.
      click(menu(viewMenu, "Group By"), "Categories");
      assertEquals(List.of("[Business]", B, "[Personal]", C, D, "[Urgent]", C, A), rows());
      assertEquals("4 Record(s) found", status());

      // A right-button press on the table opens its popup menu, which the menu selection manager
      // reports as the first element of its selected path.
      onEdt(() -> panel.invoiceTable.dispatchEvent(new MouseEvent(panel.invoiceTable, MouseEvent.MOUSE_PRESSED, 0,
         InputEvent.BUTTON3_DOWN_MASK, 300, 5, 1, true, MouseEvent.BUTTON3)));
      JPopupMenu popup = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
      click(menu(popup, "Group By"), "Descending");
      onEdt(() -> popup.setVisible(false));
      // Descending reverses only the group order; ungrouped A stays last.
      assertEquals(List.of("[Urgent]", C, "[Personal]", C, D, "[Business]", B, A), rows());
      onEdt(() -> viewMenu.setSelected(true));
      // Opening the View menu shows Descending checked, so the popup menu and the menu bar share
      // one group-order state.
      assertTrue(find(menu(viewMenu, "Group By"), AbstractButton.class, x -> "Descending".equals(x.getText())).isSelected());
      onEdt(() -> viewMenu.setSelected(false));

      for (int i = 0; i < 2; i++) {
         onEdt(() -> {
            // Column 13 is Total. Its view index is looked up so a moved column still gets the
            // click. After two clicks, Personal lists D (1500) above C (14.12).
            Rectangle r = panel.tableHeader.getHeaderRect(panel.invoiceTable.convertColumnIndexToView(13));
            panel.tableHeader.dispatchEvent(new MouseEvent(panel.tableHeader, MouseEvent.MOUSE_CLICKED, 0, 0,
               r.x + 5, 5, 1, false, MouseEvent.BUTTON1));
         });
      }
      assertEquals(List.of("[Urgent]", C, "[Personal]", D, C, "[Business]", B, A), rows());
      JMenu sortBy = menu(viewMenu, "Sort by"), headers = menu(viewMenu, "Headers");
      onEdt(() -> sortBy.setSelected(true));
      // Choosing Description in Sort by puts C back above D in Personal.
      click(sortBy, "Description");
      assertEquals(List.of("[Urgent]", C, "[Personal]", C, D, "[Business]", B, A), rows());
      onEdt(() -> headers.setSelected(true));
      click(headers, "Tracking #");
      // Hiding Tracking # removes model column 10 from the header.
      assertFalse(panel.tableHeader.hasColumn(10));

      onEdt(() -> {
         // Row 2 is the [Personal] group row. A press 8 px into column 0 lands on its expand
         // handle and collapses it.
         Rectangle r = panel.invoiceTable.getCellRect(2, panel.invoiceTable.convertColumnIndexToView(0), false);
         panel.invoiceTable.dispatchEvent(new MouseEvent(panel.invoiceTable, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON1_DOWN_MASK, r.x + 8, r.y + 4, 1, false, MouseEvent.BUTTON1));
      });
      assertEquals(List.of("[Urgent]", C, "[Personal]", "[Business]", B, A), rows());
      // Switching to Status grouping and back to Categories still leaves Personal collapsed.
      click(menu(viewMenu, "Group By"), "Status");
      assertEquals(List.of("[Shipped]", B, "[Quote]", C, "[Open]", A, "[Closed]", D), rows());
      click(menu(viewMenu, "Group By"), "Categories");
      assertEquals(List.of("[Urgent]", C, "[Personal]", "[Business]", B, A), rows());
   }

   @Test
   void acceptsItemFiltersByStatusRuleAndTermCode() {
      // The index is the View combo position: All takes every status, All Active takes 1 and 4,
      // and each named view takes its one status (Quote 0, Open 1, Closed 2, Cancelled 3, Shipped
      // 4).
      String[] shown = {"01234", "14", "0", "1", "2", "3", "4"};
      for (int filter = 0; filter < shown.length; filter++) {
         panel.viewFilter = filter;
         assertEquals(shown[filter], accepted(), "view " + filter);
      }
      panel.viewFilter = 0;
      // Folder 3, On Account, keeps only term code 3, which accepted() pairs with status 2.
      panel.folderFilter = 3;
      assertEquals("2", accepted());
      // An item that is not an Invoice is rejected.
      assertFalse(panel.acceptsItem(0, "not an invoice"));
   }

   /** The statuses 0-4 (with term codes 1-5) that pass the panel's filters. */
   String accepted() {
      StringBuilder accepted = new StringBuilder();
      for (int status = 0; status < 5; status++) {
         // Term code status + 1 gives each status its own term, so one digit string shows the
         // effect of both filters.
         if (panel.acceptsItem(0, invoice("", status, status + 1, "2026-01-01", null, null, "0"))) {
            accepted.append(status);
         }
      }
      return accepted.toString();
   }

   @Test
   void loadSendsTextAnywhereLotAsPrefixAndProductsWithTheirGroups() throws Exception {
      fixture();
      // View 0 applies no status filter, so C and D can be returned.
      panel.viewFilter = 0;
      // The text is matched anywhere and ignoring case: "PENS" hits only "Quote for pens", and
      // "for" hits A, B and C.
      assertEquals(List.of(C), load(2, "", "PENS"));
      assertEquals(List.of(A, B, C), load(2, "", "for"));
      // The lot is a prefix match: "B2" is inside LOT-B2 but not at its start, so nothing matches.
      // " lot-b" with a leading space still finds C.
      assertEquals(List.of(), load(2, "B2", ""));
      assertEquals(List.of(C), load(2, " lot-b", ""));
      // Mode 1 returns all four invoices whatever the lot and text are.
      assertEquals(List.of(A, B, C, D), load(1, "zz", "zz"));
      InvoiceListLoadTask task = new InvoiceListLoadTask(panel, panel.findProductById(1, true), 2, 0, null, null, "", new Invoice[0]);
      // run() loads on the test thread, then runSwingUpdate publishes the result to the tree on
      // the event thread. Product 1 plus its group gives A and D.
      task.run();
      onEdt(task::runSwingUpdate);
      assertEquals(List.of(A, D), rows());
   }

   List<String> load(int mode, String lot, String text) {
      return panel.treeModel.loadInvoices(mode, 0, 0, null, null, "", lot, "", text).stream().map(InvoiceListTest::name).toList();
   }

   @Test
   void groupsByTypeCategoriesContactsAndStatus() throws Exception {
      fixture();
      panel.viewFilter = 0;
      String[] expected = {"Credit Card[" + A + "], PayPal[" + B + "], On Account[" + C + "], Other[" + D + "]",
         A + ", Business[" + B + "], Urgent[" + C + "], Personal[" + C + ", " + D + "]",
         A + ", John Carter[" + B + ", " + C + "], Maria Lopez[" + C + "], " + D,
         "Open[" + A + "], Shipped[" + B + "], Quote[" + C + "], Closed[" + D + "]"};
      // groupByIndex 1 to 4 gives type, category, contact and status groups, as the expected
      // strings show. An invoice with no value for the grouping is a top-level node, and C sits in
      // two category groups and two contact groups, yet getInvoiceCount stays 4.
      for (int groupBy = 1; groupBy <= 4; groupBy++) {
         panel.groupByIndex = groupBy;
         List<String> top = new ArrayList<>();
         for (Object node : panel.treeModel.loadInvoices(1, 0, 0, null, null, "", "", "", "")) {
            top.add(node instanceof GroupNode ? node + ((GroupNode)node).getChildren().stream().map(InvoiceListTest::name).toList().toString()
               : name(node));
         }
         assertEquals(expected[groupBy - 1], String.join(", ", top), "group by " + groupBy);
         assertEquals(4, panel.treeModel.getInvoiceCount());
      }
   }
}

/*
 * Drives the invoice editor through its Swing item table the way a user would, then checks prices,
 * totals, stored rows and product stock with plain SQL. Helpers open a new or saved invoice, type
 * into item cells through the real cell editors on the event thread, and read private fields by
 * reflection. Each test then saves and compares query text. Stock strings list available counts in
 * product-code order (paper, pens, toner), so "120 / 45 / 3" is the untouched starting stock. The
 * inherited asked list holds the questions shown, and answer sets the reply given to them.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;

class InvoiceLinesTest extends HostTestBase {
   // product codes of the data file: 1 paper, 2 pens, 3 toner, 4 group of 2 paper (non-stock)
   static final int PAPER = 1, PENS = 2, TONER = 3, KIT = 4;

   InvoiceDetailPanel newInvoice() throws Exception {
      click(null, "New Invoice");
      // The first editor is taken as the one just opened, so callers must have closed any earlier
      // one.
      return (InvoiceDetailPanel)editors().get(0).getDetailPanel();
   }

   InvoiceDetailPanel open() throws Exception {
      // Selects the first list row so Open acts on it; in these tests that is the single saved
      // invoice.
      onEdt(() -> this.panel.invoiceTable.getTree().setSelectionRow(0));
      click(null, "Open");
      return (InvoiceDetailPanel)editors().get(0).getDetailPanel();
   }

   void saveAndClose() throws Exception {
      click(editors().get(0), "Save & Close");
   }

   /** Edits a cell through its table editor as typing does: text for text cells, typed text for the item combo. */
   static void type(InvoiceDetailPanel p, int row, int column, String text) throws Exception {
      InvoiceItemTable t = p.itemsPanel.itemTable;
      onEdt(() -> {
         // The model column is mapped to a view index, so a moved column still edits the intended
         // cell.
         t.editCellAt(row, t.convertColumnIndexToView(column));
         // The product column (1) is typed into the combo's own editor field; every other column
         // uses the table's editor component.
         Component c = column == 1 ? p.itemsPanel.comboBox.getEditor().getEditorComponent() : t.getEditorComponent();
         ((JTextComponent)c).setText(text);
         // stopCellEditing returns false when the editor rejects the text, so a refused value
         // fails the test here instead of leaving the cell in edit.
         assertTrue(t.getCellEditor().stopCellEditing());
      });
   }

   /** "+", then the quantity in the editor it opens, then the product by typed text. */
   void addLine(InvoiceDetailPanel p, String quantity, String product) throws Exception {
      InvoiceItemTable t = p.itemsPanel.itemTable;
      click(p, "+");                                        // appends a row and starts editing its quantity
      int last = t.getRowCount() - 1;
      onEdt(() -> {
         // "+" must leave the new last row editing model column 0 (quantity); otherwise the
         // quantity would go into the wrong cell.
         assertTrue(t.isEditing());
         assertEquals(last, t.getEditingRow());
         assertEquals(0, t.convertColumnIndexToModel(t.getEditingColumn()));
         ((JTextComponent)t.getEditorComponent()).setText(quantity);
         t.getCellEditor().stopCellEditing();
      });
      // The product is typed after the quantity, so it is priced for that quantity: 12 paper in CA
      // gives the 8.49 tier.
      type(p, last, 1, product);
   }

   static InvoiceItem line(InvoiceDetailPanel p, int row) {
      return p.itemsPanel.tableModel.getRow(row);
   }

   String sql(String query) throws Exception {
      // Each call opens and closes its own statement and result set on the pool's connection.
      try (Statement st = this.app.getGlobalPool().getConnection().createStatement(); ResultSet rs = st.executeQuery(query)) {
         List<String> rows = new ArrayList<>();
         while (rs.next()) {
            List<String> values = new ArrayList<>();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
               // String.valueOf turns SQL NULL into "null" and keeps the database's text form for
               // numbers, e.g. 3.0 for a float quantity.
               values.add(String.valueOf(rs.getObject(c)));
            }
            rows.add(String.join(",", values));
         }
         // Columns are joined with "," and rows with " / "; an empty result gives "", which j8
         // uses to show that no invoice was written.
         return String.join(" / ", rows);
      }
   }

   String stock() throws Exception {
      return sql("SELECT available FROM product_stock ORDER BY product_code");
   }

   @SuppressWarnings("unchecked")
   static <T> T get(Object owner, String name) throws Exception {
      // getDeclaredField sees only fields declared on the runtime class itself, not inherited
      // ones.
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      // The unchecked cast lets callers assign to any type; a wrong type fails only at the
      // caller's assignment.
      return (T)f.get(owner);
   }

   /** Whether the row's price cell is drawn in the typed-price colour. */
   /** Read on the Swing thread, which paints with the same renderer. */
   static boolean highlighted(InvoiceDetailPanel p, int row) throws Exception {
      InvoiceItemTable t = p.itemsPanel.itemTable;
      boolean[] result = new boolean[1];
      // Renders cell (row, 4) with the table's own renderer and compares its background with
      // ERROR_COLOR; the one-element array carries the result out of the lambda.
      onEdt(() -> result[0] = InvoiceItemsPanel.ERROR_COLOR.equals(t.prepareRenderer(t.getCellRenderer(row, 4), row, 4).getBackground()));
      return result[0];
   }

   static AbstractButton button(InvoiceDetailPanel p, String name) throws Exception {
      return get(p.itemsPanel, name);
   }

   @Test
   void j7LinesArePricedEditedSavedMovedDeletedAndReopenedInOrder() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      type(p, 0, 1, "tnr");                                  // completes to TNR-85A, CAD tiers
      type(p, 0, 0, "2");
      assertEquals(new BigDecimal("89.00"), line(p, 0).price);
      addLine(p, "12", "pap");
      assertEquals(new BigDecimal("8.49"), line(p, 1).price);
      onEdt(() -> p.currencyCombo.setSelectedIndex(1));       // USD
      addLine(p, "3", "KIT-PAP2");
      // Lines added after the currency switch take US prices: the group at 13.50.
      assertEquals(new BigDecimal("13.50"), line(p, 2).price);
      type(p, 1, 0, "60");                                   // re-priced from the US tiers
      assertEquals(new BigDecimal("5.99"), line(p, 1).price);
      assertEquals("US", line(p, 1).currency);
      type(p, 0, 4, "$80.00");                               // typed price, kept on a quantity change
      type(p, 0, 0, "3");
      assertEquals(new BigDecimal("80.00"), line(p, 0).price);
      // Only the typed-price row is highlighted, not the re-priced paper row.
      assertTrue(highlighted(p, 0) && !highlighted(p, 1));
      addLine(p, "5", "pen");
      onEdt(() -> {
         p.itemsPanel.tableModel.setValueAt(true, 3, 3);            // drop ship
         p.itemsPanel.tableModel.setValueAt("Back door", 1, 6);     // notes
      });
      // Sixty characters go into column 2; the stored LotNumber below keeps only the first 50.
      type(p, 1, 2, "L".repeat(60));
      // compareTo ignores scale; row 0's amount is 80.00 × 3 = 240.00.
      assertEquals(0, new BigDecimal("240.00").compareTo((BigDecimal)p.itemsPanel.tableModel.getValueAt(0, 5)));
      // 687.40 = 240.00 toner + 60 × 5.99 = 359.40 paper + 3 × 13.50 = 40.50 group + 5 × 9.50 =
      // 47.50 pens, in the default locale's currency format.
      assertEquals(java.text.NumberFormat.getCurrencyInstance().format(new BigDecimal("687.40")),
            ((JTextComponent)get(p, "subTotalField")).getText());
      saveAndClose();
      // BitFlags is 1 on the typed-price toner line and 2 on the drop-shipped pens; the toner line
      // keeps CA though the invoice switched to US.
      assertEquals("3,80.00,CA,1,1 / 1,5.99,US,0,2 / 4,13.50,US,0,3 / 2,9.50,US,2,4", sql("SELECT ProductCode, Price, Currency,"
            + " BitFlags, IndexOffset FROM invoice_items ORDER BY IndexOffset"));
      // The note follows the description after a carriage return.
      assertEquals("PAP-500 Copy paper, ream of 500 sheets\rBack door," + "L".repeat(50), sql("SELECT Description, LotNumber"
            + " FROM invoice_items WHERE ProductCode = 1"));
      assertEquals("54 / 45 / 0", stock());                   // paper 60 + 2 x 3 in the group; pens drop-shipped
      // Toner 3 − 3 leaves 0, not below it, so saving asks nothing.
      assertTrue(this.asked.isEmpty());

      InvoiceDetailPanel q = open();
      assertEquals(4, q.itemsPanel.tableModel.getRowCount());
      onEdt(() -> q.itemsPanel.itemTable.changeSelection(0, 5, false, false));
      // Move-button state follows the selected row: up is off on row 0.
      assertFalse(button(q, "upButton").isEnabled());
      assertTrue(button(q, "downButton").isEnabled() && button(q, "deleteButton").isEnabled());
      // Moves toner below paper, giving paper, toner, group, pens.
      onEdt(() -> button(q, "downButton").doClick());
      onEdt(() -> q.itemsPanel.itemTable.changeSelection(3, 5, false, false));
      assertFalse(button(q, "downButton").isEnabled());
      // Deletes the selected pens row, leaving the three lines the reopened editor must list.
      onEdt(() -> button(q, "deleteButton").doClick());
      saveAndClose();
      InvoiceDetailPanel r = open();
      List<Integer> products = new ArrayList<>();
      for (Object row : r.itemsPanel.tableModel.getRows()) {
         products.add(((InvoiceItem)row).productCode);
      }
      assertEquals(Arrays.asList(PAPER, TONER, KIT), products);
      assertEquals("3", sql("SELECT COUNT(*) FROM invoice_items"));
   }

   @Test
   void saveAndCloseTakesTheTotalsWithTheQuantityStillBeingTyped() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      type(p, 0, 1, "PAP-500");
      InvoiceItemTable t = p.itemsPanel.itemTable;
      onEdt(() -> {
         t.editCellAt(0, t.convertColumnIndexToView(0));
         ((JTextComponent)t.getEditorComponent()).setText("3");
      });
      // Save & Close must commit the still-open quantity editor: 3 × 8.99 = 26.97 for both
      // subtotal and total.
      saveAndClose();
      assertEquals("3.0 / 26.97,26.97", sql("SELECT Quantity FROM invoice_items") + " / " + sql("SELECT SubTotal, Total FROM invoices"));
   }

   @Test
   void j8ShortfallIsAskedAndStockFollowsSavesAndStatus() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      type(p, 0, 1, "tnr");
      type(p, 0, 0, "5");
      addLine(p, "2", "kit");
      this.answer = JOptionPane.NO_OPTION;
      // No aborts the save: no invoice row, unchanged stock, and the editor stays open.
      saveAndClose();
      assertEquals(1, this.asked.size());
      // The toner shortfall is 3 − 5 = −2.
      assertTrue(this.asked.get(0).contains("Toner cartridge 85A: <b>-2</b>"), this.asked.get(0));
      assertEquals("", sql("SELECT Code FROM invoices"));
      assertEquals("120 / 45 / 3", stock());
      assertEquals(1, editors().size());

      this.answer = JOptionPane.YES_OPTION;
      saveAndClose();
      assertEquals(2, this.asked.size());
      assertEquals(0, editors().size());
      // Yes saves and closes: paper 120 − 2 × 2 = 116, toner 3 − 5 = −2.
      assertEquals("116 / 45 / -2", stock());

      InvoiceDetailPanel opened = open();
      javax.swing.JComboBox<?> status = get(opened, "statusCombo");
      // The reopened invoice has status index 1, the stock-taking status it was saved with.
      assertEquals(1, status.getSelectedIndex());
      onEdt(() -> status.setSelectedIndex(0));                 // Quote takes no stock: all of it comes back
      click(editors().get(0), "Save");
      type(opened, 0, 0, "6");                                 // a second save in the same window moves nothing
      click(editors().get(0), "Save");
      // The status change and two saves end at the starting stock with no further question.
      assertEquals("120 / 45 / 3", stock());
      assertEquals(2, this.asked.size());
   }

   static InvoiceItem item(int code, int product, float quantity, int flags) {
      return new InvoiceItem(code, 1, 1, product, "", quantity, "CA", BigDecimal.ONE, "", 0, flags, code, 1, false);
   }

   Map<Integer, Integer> diff(List<InvoiceItem> before, List<InvoiceItem> after, int oldType, int newType, boolean both) {
      Map<Integer, Integer> result = new TreeMap<>();
      // Each InventoryItemRef becomes product id → quantity; positive values take stock and
      // negative ones give it back, as the expected maps show.
      for (Object entry : this.panel.computeInventoryDiff(before, after, oldType, newType, both)) {
         result.put(((InventoryItemRef)entry).id, ((InventoryItemRef)entry).quantity);
      }
      return result;
   }

   @Test
   void inventoryDiffFollowsTypesLinesGroupsAndDropShip() throws Exception {
      // Traced for 1 → 4 with both set: toner 3 − 5 = −2; paper −4 for the removed line, +1 new,
      // +(3 − 1) × 2 from the group = 1; pens −2 as the old line turns drop-shipped, while the new
      // drop-shipped 9 counts 0.
      List<InvoiceItem> before = Arrays.asList(item(7, TONER, 5, 0), item(8, PAPER, 4, 0), item(9, PENS, 2, 0), item(10, KIT, 1, 0));
      List<InvoiceItem> after = Arrays.asList(item(7, TONER, 3, 0), item(9, PENS, 2, 2), item(10, KIT, 3, 0), item(0, PAPER, 1, 0),
            item(0, PENS, 9, 2));
      // both stock-taking: line by line; removed and newly drop-shipped lines come back; the group moves its component
      assertEquals(Map.of(TONER, -2, PAPER, -4 + 1 + 2 * 2, PENS, -2), diff(before, after, 1, 4, true));
      // into a stock-taking status every line counts in full, out of one every line is given back
      assertEquals(Map.of(TONER, 3, PAPER, 1 + 2 * 3), diff(before, after, 0, 2, false));
      // From 1 into 3, every earlier line is returned: toner −5, paper −4 − 1 × 2 for the group,
      // pens −2.
      assertEquals(Map.of(TONER, -5, PAPER, -4 - 2, PENS, -2), diff(before, after, 1, 3, false));
      // No stock moves between 1 and 2 without both, nor from 0 to 3 with both.
      assertEquals(Map.of(), diff(before, after, 1, 2, false));
      assertEquals(Map.of(), diff(before, after, 0, 3, true));
      assertTrue(InvoiceMainPanel.isLineItemTypeMatch(4, 0, false) && InvoiceMainPanel.isLineItemTypeMatch(2, 1, true));
      assertFalse(InvoiceMainPanel.isLineItemTypeMatch(1, 2, false) || InvoiceMainPanel.isLineItemTypeMatch(3, 5, true));
   }

   @Test
   void tierPriceIsTheFirstWhoseLimitCoversTheQuantityInTheEditorsCurrency() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      type(p, 0, 1, "PAP-500");                               // CA: up to 9 8.99, up to 49 8.49, above 7.99
      // Quantity:price pairs across each limit: 9 still 8.99, 10 drops to 8.49, 50 to 7.99.
      String[] expected = {"1:8.99", "9:8.99", "10:8.49", "49:8.49", "50:7.99", "500:7.99"};
      for (String pair : expected) {
         String[] qp = pair.split(":");
         type(p, 0, 0, qp[0]);
         assertEquals(new BigDecimal(qp[1]), line(p, 0).price, pair);
      }
      onEdt(() -> p.currencyCombo.setSelectedIndex(1));
      type(p, 0, 0, "10");
      // In US, 10 units take the 6.49 tier.
      assertEquals(new BigDecimal("6.49"), line(p, 0).price);
      type(p, 0, 1, "");                                      // no product: price 0, description cleared
      assertEquals(0, line(p, 0).productCode);
      assertEquals(BigDecimal.ZERO, line(p, 0).price);
      // two tiers without a limit in one currency sort as equal, whichever comes first
      SortableLine unlimited = new SortableLine(1, 1, 0, 0, "CA", BigDecimal.ONE);
      // Equal although ids, price and currency case ("CA" against "ca") differ.
      assertEquals(0, unlimited.compareTo(new SortableLine(2, 1, 0, 0, "ca", BigDecimal.TEN)));
   }

   @Test
   void saveItemsWritesNewChangedAndRenumberedLinesOnlyAndDeletesRemovedOnes() throws Exception {
      InvoiceDetailPanel p = newInvoice();
      type(p, 0, 1, "pap");
      addLine(p, "1", "pen");
      addLine(p, "1", "tnr");
      addLine(p, "1", "kit");
      saveAndClose();
      // behind the module's back: marks every line as last written by user 99, and unsets the paper line's order
      try (Statement st = this.app.getGlobalPool().getConnection().createStatement()) {
         // CASEWHEN sets IndexOffset 0 only where ProductCode = 1 and keeps every other offset.
         st.execute("UPDATE invoice_items SET LastModifiedUserCode = 99, IndexOffset = CASEWHEN(ProductCode = 1, 0, IndexOffset)");
      }
      InvoiceDetailPanel q = open();
      InvoiceItemsPanel items = q.itemsPanel;
      onEdt(() -> {
         items.tableModel.setValueAt(7f, 1, 0);                 // pens changed
         items.tableModel.removeRow(line(q, 2));                // toner removed
         items.tableModel.appendRow(false);                     // a line without product is never written
         items.tableModel.appendRow(false);
         // Picking toner in the combo and then setting column 1 on row 4 fills the second blank
         // row with toner.
         items.comboBox.setSelectedItem(this.panel.findProductById(TONER, false));
         items.tableModel.setValueAt("", 4, 1);                 // new toner line
      });
      // Saves for the invoice code of the first line as user 1, the value written to
      // LastModifiedUserCode.
      assertTrue(items.saveItems(line(q, 0).invoiceCode, 1));
      // Paper is rewritten with offset 1 because its stored 0 differs, pens for the new quantity,
      // and toner as a new line; the unchanged group keeps user 99 and offset 4; the removed row
      // is gone and the blank row is never stored.
      assertEquals("1,1.0,1,1 / 2,7.0,2,1 / 4,1.0,4,99 / 3,1.0,6,1", sql("SELECT ProductCode, Quantity, IndexOffset,"
            + " LastModifiedUserCode FROM invoice_items ORDER BY IndexOffset"));
   }
}

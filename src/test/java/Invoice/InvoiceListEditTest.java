/*
 * Exercises the invoice list's in-place actions and their undo and redo: the delete key and
 * button, cell editing, and the colour and category commands. After each step it checks the
 * invoices table and product stock. Invoices are created directly through InvoiceQueries and a
 * stored procedure, not through the editor, and the list is then refreshed so rows can be found by
 * description. Helpers select rows, start cell editors by model column and click Edit menu items,
 * each followed by settle before the database is read.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Invoice.queries.InvoiceQueries;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.table.CheckableItem;
import data.model.InvoiceLines;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.ListModel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import shared.CategoryLookupDialog;
import shared.CategoryToolbarButton;

class InvoiceListEditTest extends HostTestBase {
   GlobalPoolInterface pool() {
      return this.app.getGlobalPool();
   }

   /** Saves an invoice (and one line of quantity of product, when product is not 0) as the editor does, then reloads the list. */
   int invoice(String description, int status, int product, int quantity) throws Exception {
      // User 1, term 1 and CA are fixed; only description and status vary.
      Invoice invoice = new Invoice();
      invoice.userCode = 1;
      invoice.description = description;
      invoice.invoiceDate = new Date();
      invoice.currency = "CA";
      invoice.status = status;
      invoice.termCode = 1;
      // The save gets an empty InvoiceLines; the line is written separately below, and j10's stock
      // counts show that writing it this way takes no stock.
      assertTrue(InvoiceQueries.saveInvoice(pool(), invoice, new InvoiceLines(0), true, false));
      if (product != 0) {
         // The procedure takes 14 parameters: index 0 gets a short 0, and setParamValues fills the
         // rest from index 1.
         RemoteProcedureInterface proc = pool().getRemoteProcedure("GV_InvoiceItem_900", 14, null);
         proc.setParamValue(0, (short)0);
         new InvoiceItem(0, 1, invoice.code, product, "line", quantity, "CA", BigDecimal.TEN, "", 0, 0, 0, 1, false).setParamValues(proc, 1);
         // A zero key means the line was not stored.
         assertTrue(proc.executeSqlWithPKey() != 0);
         proc.close();
      }
      // Refreshing makes the new invoice findable by row(description).
      onEdt(() -> this.panel.refreshScreen(RefreshType.NORMAL, null));
      settle();
      // invoice.code is read after saveInvoice has set it.
      return invoice.code;
   }

   Object sql(String query) throws Exception {
      try (Statement statement = pool().getConnection().createStatement(); ResultSet rows = statement.executeQuery(query)) {
         // Only the first column of the first row, or null when nothing matches.
         return rows.next() ? rows.getObject(1) : null;
      }
   }

   Object column(String column, int code) throws Exception {
      return sql("SELECT " + column + " FROM invoices WHERE Code = " + code);
   }

   static String text(Object value) {
      return value == null ? null : value.toString();
   }

   int stock(int product) throws Exception {
      // Going through Number accepts whatever numeric type the driver returns.
      return ((Number)sql("SELECT available FROM product_stock WHERE product_code = " + product)).intValue();
   }

   /** The list row showing that description, or -1. */
   int row(String description) {
      for (int row = 0; row < this.panel.invoiceTable.getRowCount(); row++) {
         // Matches the text of model column 1, and the first match wins, so descriptions must be
         // unique within a test.
         if (description.equals(String.valueOf(this.panel.treeModel.getValueAt(row, 1)))) {
            return row;
         }
      }
      return -1;
   }

   Invoice record(String description) {
      // Precondition: the description must be listed, since its row is used to look up the tree
      // path.
      return ((InvoiceTreeNode)this.panel.invoiceTable.getTree().getPathForRow(row(description)).getLastPathComponent()).invoice;
   }

   void select(String... descriptions) throws Exception {
      onEdt(() -> {
         // Clearing first makes the selection exactly the named rows.
         this.panel.invoiceTable.clearSelection();
         for (String description : descriptions) {
            this.panel.invoiceTable.addRowSelectionInterval(row(description), row(description));
         }
      });
      settle();
   }

   void undo() throws Exception {
      editMenu(0);
   }

   /** Clicks Edit > Undo (0) or Redo (1). */
   void editMenu(int item) throws Exception {
      // Finds the Edit menu by its text; item 0 is taken as Undo and item 1 as Redo.
      JMenu edit = find(this.host.frame.getJMenuBar(), JMenu.class, menu -> "Edit".equals(menu.getText()));
      onEdt(() -> ((JMenuItem)edit.getMenuComponent(item)).doClick());
      settle();
   }

   /** Starts editing the cell of model column, as a click on it does. */
   <T> T edit(String description, int column, Class<T> type) throws Exception {
      Object[] editor = new Object[1];
      onEdt(() -> {
         // Fails when the cell cannot be edited; the model column is mapped to the view first.
         assertTrue(this.panel.invoiceTable.editCellAt(row(description), this.panel.invoiceTable.convertColumnIndexToView(column)));
         editor[0] = this.panel.invoiceTable.getEditorComponent();
      });
      // A different editor kind fails here with ClassCastException.
      return type.cast(editor[0]);
   }

   void stopEditing() throws Exception {
      onEdt(() -> {
         // getCellEditor is null when nothing is being edited, hence the guard.
         if (this.panel.invoiceTable.isEditing()) {
            this.panel.invoiceTable.getCellEditor().stopCellEditing();
         }
      });
      settle();
   }

   /** View "All", so quotes and cancelled invoices are listed too. */
   @BeforeEach
   void viewAll() throws Exception {
      // The combo is found by its current choice, so it must still show "All Active" when each
      // test starts.
      JComboBox<?> view = find(this.host.frame, JComboBox.class, box -> "All Active".equals(String.valueOf(box.getSelectedItem())));
      onEdt(() -> view.setSelectedIndex(0));
      settle();
   }

   @AfterEach
   void resetDialogs() {
      // autoAnswer is static, so it is cleared after every test to keep one test's dialog answer
      // out of the next.
      CategoryLookupDialog.autoAnswer = null;
   }

   @Test
   void j10DeleteKeyAsksDeletesClosesEditorGivesStockBackAndUndoRestores() throws Exception {
      // Starting stock is toner (3) 3 and paper (1) 120.
      int open = invoice("Toner order", 1, 3, 2);
      int quote = invoice("Paper quote", 0, 1, 5);
      invoice("Pens", 1, 2, 1);
      select("Toner order");
      click(null, "Open");
      assertEquals(1, editors().size());
      select("Toner order", "Paper quote");
      // A synthetic Delete press is passed to every key listener of the list, as the keyboard
      // would.
      KeyEvent delete = new KeyEvent(this.panel.invoiceTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
      this.answer = 1; // No keeps both
      onEdt(() -> {
         for (KeyListener listener : this.panel.invoiceTable.getKeyListeners()) {
            listener.keyPressed(delete);
         }
      });
      settle();
      // With No, all three invoices stay listed.
      assertEquals(3, this.panel.invoiceTable.getRowCount());
      this.answer = 0;
      click(null, "Delete");
      // The Delete button asks a second question, about deleting the selected invoices.
      assertTrue(this.asked.get(1).contains("delete the selected invoice"));
      assertEquals(1, this.panel.invoiceTable.getRowCount());
      assertEquals(true, column("Deleted", open));
      assertEquals(true, column("Deleted", quote));
      // The deleted open invoice's editor is closed.
      assertEquals(0, editors().size());
      assertEquals(5, stock(3)); // 3 + the open invoice's 2; a quote took none
      assertEquals(120, stock(1));
      undo();
      // Undo lists all three again, clears Deleted and takes the 2 toner back out: 5 − 2 = 3.
      assertEquals(3, this.panel.invoiceTable.getRowCount());
      assertEquals(false, column("Deleted", open));
      assertEquals(false, column("Deleted", quote));
      assertEquals(3, stock(3));
      assertEquals(120, stock(1));
      editMenu(1); // Redo deletes both again, and one Undo restores them once
      assertEquals(1, this.panel.invoiceTable.getRowCount());
      assertEquals(true, column("Deleted", open));
      assertEquals(5, stock(3));
      undo();
      assertEquals(3, this.panel.invoiceTable.getRowCount());
      assertEquals(3, stock(3));
      // A further Undo leaves toner at 3, so the restore is not applied twice.
      undo();
      assertEquals(3, stock(3));
   }

   @Test
   void j11CellsEditInPlaceReachTheEditorWarnOfShortfallAndUndo() throws Exception {
      int code = invoice("Toner quote", 0, 3, 5);
      select("Toner quote");
      click(null, "Open");
      // The description cell writes to the database and to the open editor's text field.
      edit("Toner quote", 1, JTextField.class).setText("Toner for office");
      stopEditing();
      assertEquals("Toner for office", column("Description", code));
      assertNotNull(find(editors().get(0), JTextField.class, field -> "Toner for office".equals(field.getText())));
      // An empty description is refused, and the stored text stays.
      edit("Toner for office", 1, JTextField.class).setText("");
      stopEditing();
      assertEquals("Toner for office", column("Description", code));

      JComboBox<?> categories = edit("Toner for office", 5, JComboBox.class);
      ListModel<?> items = categories.getModel();
      // Three category entries; index 2 stores "Urgent" and the list cell shows it.
      assertEquals(3, items.getSize());
      onEdt(() -> categories.setSelectedItem(items.getElementAt(2)));
      stopEditing();
      assertEquals("Urgent", column("CategoryLinks", code));
      assertEquals("Urgent", this.panel.treeModel.getValueAt(row("Toner for office"), 5).toString());
      edit("Toner for office", 5, JComboBox.class);
      stopEditing(); // leaving the cell without a pick writes nothing
      assertEquals("Urgent", column("CategoryLinks", code));

      JComboBox<?> status = edit("Toner for office", 2, JComboBox.class);
      assertEquals(0, status.getSelectedIndex());
      // Quote (0) to Open (1) takes the 5 toner: 3 − 5 = −2, and the shortfall is asked about.
      onEdt(() -> status.setSelectedIndex(1));
      stopEditing();
      assertEquals(1, column("Status", code));
      assertEquals("Open", this.panel.treeModel.getValueAt(row("Toner for office"), 2).toString());
      assertEquals(-2, stock(3));
      assertTrue(this.asked.get(this.asked.size() - 1).contains("Toner cartridge 85A: <b>-2</b>"));
      // The open editor's status combo follows to Open.
      assertEquals("Open", find(editors().get(0), JComboBox.class, box -> "Open".equals(String.valueOf(box.getSelectedItem()))).getSelectedItem());
      // One Undo reverts only the status and returns the toner; the earlier description edit
      // stays.
      undo();
      assertEquals(0, column("Status", code));
      assertEquals(3, stock(3));
      assertEquals("Toner for office", column("Description", code));
   }

   @Test
   void j12ColourMenuColoursTheSelectedRowsAndUndoReverts() throws Exception {
      int a = invoice("A", 1, 0, 0);
      int b = invoice("B", 1, 0, 0);
      int c = invoice("C", 1, 0, 0);
      select("A", "C");
      // "Red" stores InvoiceColor 4 on the selected A and C only.
      click(null, "Red");
      assertEquals(4, column("InvoiceColor", a));
      assertEquals(0, column("InvoiceColor", b));
      assertEquals(4, column("InvoiceColor", c));
      CellValue cell = (CellValue)this.panel.treeModel.getValueAt(row("C"), 1);
      // The colour reaches the row's cell style as red 255, green 192.
      assertEquals(255, cell.style.background.getRed());
      assertEquals(192, cell.style.background.getGreen());
      undo();
      assertEquals(0, column("InvoiceColor", a));
      assertEquals(0, column("InvoiceColor", c));
      editMenu(1); // Redo colours them again, and one Undo reverts them once
      assertEquals(4, column("InvoiceColor", a));
      assertEquals(4, column("InvoiceColor", c));
      assertEquals(192, ((CellValue)this.panel.treeModel.getValueAt(row("C"), 1)).style.background.getGreen());
      undo();
      assertEquals(0, column("InvoiceColor", c));
   }

   @Test
   void j13CategoriesDialogAndDropDownStoreCategoriesShownWithIcons() throws Exception {
      int a = invoice("A", 1, 0, 0);
      int b = invoice("B", 1, 0, 0);
      select("A", "B");
      // autoAnswer acts in place of the user: it checks Business, adds Rush and confirms.
      CategoryLookupDialog.autoAnswer = dialog -> {
         dialog.setChecked("Business", true);
         dialog.addNewCategory("Rush");
         return true;
      };
      JMenu invoiceMenu = find(this.host.frame.getJMenuBar(), JMenu.class, menu -> "Invoice".equals(menu.getText()));
      click(invoiceMenu, "Categories");
      // Both selected invoices get "Business,Rush" in that order.
      assertEquals("Business,Rush", column("CategoryLinks", a));
      assertEquals("Business,Rush", column("CategoryLinks", b));
      select("A", "B");
      CategoryToolbarButton dropDown = find(this.host.frame, CategoryToolbarButton.class, button -> true);
      // The drop-down appends Personal to each selected invoice's existing list.
      click(dropDown.getPopupMenu(), "Personal");
      assertEquals("Business,Rush,Personal", column("CategoryLinks", a));
      assertEquals("Business,Rush,Personal", column("CategoryLinks", b));
      CellValue cell = (CellValue)this.panel.treeModel.getValueAt(row("A"), 5);
      assertEquals("Business,Rush,Personal", cell.toString());
      // Three categories give an icon 3 × 12 − 2 = 34 pixels wide.
      assertEquals(3 * 12 - 2, cell.style.icon.getIconWidth()); // one square per known category
   }

   @Test
   void deleteAndRestorePickTheInvoiceByCodeThenOwner() throws Exception {
      int a = invoice("A", 0, 0, 0);
      int b = invoice("B", 0, 0, 0);
      // Status flag 0 on b's code marks only b deleted; a is untouched.
      assertTrue(InvoiceQueries.updateInvoiceStatus(pool(), 0, b, 1, false));
      assertEquals(false, column("Deleted", a));
      assertEquals(true, column("Deleted", b));
      assertFalse(InvoiceQueries.setInvoiceDeleted(pool(), b, 2, false)); // another owner's invoice
      assertTrue(InvoiceQueries.setInvoiceDeleted(pool(), b, 1, false));
      assertEquals(false, column("Deleted", b));
      assertTrue(InvoiceQueries.updateInvoiceStatus(pool(), 0, a, 1, false));
      // After a is deleted again, flag 10 clears Deleted.
      assertTrue(InvoiceQueries.updateInvoiceStatus(pool(), 10, a, 1, false)); // flag 10 restores
      assertEquals(false, column("Deleted", a));
   }

   @Test
   void lineUpdateWritesEachFieldCodeSkipsNullValuesAndUndoPutsOldValuesBack() throws Exception {
      invoice("A", 3, 0, 0);
      invoice("B", 3, 0, 0);
      // The records are the list's own Invoice objects, so the edit changes what the list holds.
      Invoice[] items = {record("A"), record("B")};
      // code, column, new value for A, B's value (left alone), A's value after undo ("?": none kept, see below)
      String[][] fields = {{"80", "Description", "A2", "B", "A"}, {"81", "Status", "2", "3", "3"},
         {"83", "CategoryLinks", "Urgent", null, ""}, {"84", "Notes", "call first", null, "?"}, {"85", "InvoiceColor", "6", "0", "0"}};
      for (String[] field : fields) {
         InvoiceLineUpdateEdit[] edit = new InvoiceLineUpdateEdit[1];
         // The values pair with items: A gets field[2], and B gets null, which leaves B's column
         // as it was.
         onEdt(() -> edit[0] = new InvoiceLineUpdateEdit(this.panel, items, new String[]{field[2], null}, Integer.parseInt(field[0]), true));
         // The edit runs on the thread pool's background thread.
         this.app.getThreadPool().invokeInBackground(edit[0]);
         settle();
         assertEquals(field[2], text(column(field[1], items[0].code)), field[1]);
         assertEquals(field[3], text(column(field[1], items[1].code)), field[1]);
         // undo runs on the event thread before the old values are checked.
         onEdt(edit[0]::undo);
         settle();
         if (!"?".equals(field[4])) { // a null old value (notes) reads as "leave alone" in undo
            assertEquals(field[4], text(column(field[1], items[0].code)), field[1]);
         }
      }
      // After all the undos, A's in-memory record also has its original description and colour
      // back.
      assertEquals("A", items[0].description);
      assertEquals(0, items[0].invoiceColor);
   }

   @Test
   void categoryTypeAddsOrRemovesOnEachRecordAndTheCellComboChecksItsCategories() throws Exception {
      invoice("A", 1, 0, 0);
      invoice("B", 1, 0, 0);
      Invoice a = record("A");
      Invoice b = record("B");
      // The null slot is skipped; Business and then Urgent are added to both records.
      onEdt(() -> this.panel.applyCategoryType(new Invoice[]{a, null, b}, "Business", true));
      settle();
      onEdt(() -> this.panel.applyCategoryType(new Invoice[]{a, null, b}, "Urgent", true));
      settle();
      assertEquals("Business,Urgent", column("CategoryLinks", b.code));
      // Removing Business changes only A; B keeps both.
      onEdt(() -> this.panel.applyCategoryType(new Invoice[]{a}, "Business", false));
      settle();
      assertEquals("Urgent", column("CategoryLinks", a.code));
      assertEquals("Business,Urgent", column("CategoryLinks", b.code));

      JComboBox<Object> box = new JComboBox<>();
      // The comma-separated text is matched in any order with surrounding spaces; the box lists
      // every known category: Business, Personal, Urgent.
      CategoryComboSelector.comboSelector.selectByText(box, this.panel.getCategoryData(), "Urgent, Business");
      StringBuilder checked = new StringBuilder();
      for (int i = 0; i < box.getItemCount(); i++) {
         CheckableItem item = (CheckableItem)box.getItemAt(i);
         checked.append(item).append(item.isChecked() ? "+ " : "- ");
      }
      // "+ " marks a checked item and "- " an unchecked one.
      assertEquals("Business+ Personal- Urgent+ ", checked.toString());
   }
}

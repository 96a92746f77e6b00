/*
 * Tests list state that lasts beyond a single action. It covers exporting the grouped list to a
 * spreadsheet, and restoring grouping, sort order, collapsed groups, hidden columns, display
 * preferences, theme and editor layout after the host is closed and rebuilt on the same database.
 * It also covers reloads started by notifications while the module is hidden or minimised, and the
 * prompt for an edited editor on exit. Three invoices are saved directly, two sharing a term code,
 * so grouping by type gives one group of one and one of two. SQL updates change rows outside the
 * panel, so the list shows them only after a reload.
 */
package Invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Invoice.queries.InvoiceQueries;
import app.ColumnTableHeader;
import app.HostMain;
import com.uvc.ModuleManager;
import com.uvc.gui.ComboBox;
import com.uvc.gui.tree.TreeTable;
import com.uvc.ui.ConfigurableTableHeader;
import data.model.InvoiceLines;
import frames.DetailFrame;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JViewport;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class InvoiceStateTest extends HostTestBase {
   private Invoice save(String number, String description, int term) throws Exception {
      Invoice invoice = new Invoice();
      invoice.userCode = 1;
      invoice.invoiceNumber = number;
      invoice.description = description;
      invoice.termCode = term;
      invoice.status = 1;
      invoice.currency = "CA";
      invoice.invoiceDate = new Date();
      // Shipping and total share the value 2.50; the export test reads it back from the shipping
      // column.
      invoice.shippingAmount = invoice.total = new BigDecimal("2.50");
      assertTrue(InvoiceQueries.saveInvoice(this.app.getGlobalPool(), invoice, new InvoiceLines(0), true, false));
      return invoice;
   }

   private void saveThree() throws Exception {
      save("A-1", "Alpha", 1);
      save("B-2", "Beta", 2);
      save("C-3", "Gamma", 2);
      click(null, "refreshScreen NORMAL");
   }

   private JMenu menu(String text) {
      return find(this.host.frame.getJMenuBar(), JMenu.class, m -> text.equals(m.getText()));
   }

   /** Opens a menu as the user does, so its handler fills it. */
   private JMenu open(String text) throws Exception {
      JMenu menu = menu(text);
      onEdt(() -> {
         // Selecting and then deselecting the menu runs its selection handler, so the items exist
         // before click looks for them.
         menu.setSelected(true);
         menu.setSelected(false);
      });
      return menu;
   }

   /** The rows' texts in the tree column. */
   private List<String> rows() throws Exception {
      List<String> rows = new ArrayList<>();
      onEdt(() -> {
         for (int r = 0; r < this.panel.invoiceTable.getRowCount(); r++) {
            // Invoice rows print their invoice number and type groups print the type name, which
            // is what rows() and indexOf("A-1") rely on.
            rows.add(this.panel.invoiceTable.getTree().getPathForRow(r).getLastPathComponent().toString());
         }
      });
      return rows;
   }

   /** The Description cell of invoice A-1 as the list shows it. */
   private String alpha() throws Exception {
      int row = rows().indexOf("A-1");
      String[] text = new String[1];
      // Column 1 is Description.
      onEdt(() -> text[0] = String.valueOf(this.panel.invoiceTable.getValueAt(row, 1)));
      return text[0];
   }

   private void sql(String sql) throws Exception {
      // Writes straight through the pool's connection, so the panel learns of the change only
      // through a notification or reload.
      this.app.getGlobalPool().getConnection().createStatement().executeUpdate(sql);
   }

   private DetailFrame openAlpha() throws Exception {
      int row = rows().indexOf("A-1");
      onEdt(() -> this.panel.invoiceTable.selectRow(row));
      click(null, "Open");
      // The editor just opened is expected to be the first in editors().
      return editors().get(0);
   }

   @Test
   void exportWritesTheGroupedRowsAndShownColumns() throws Exception {
      saveThree();
      click(menu("Group By"), "Invoice Type");
      open("Headers");
      click(menu("Headers"), "Tracking #");
      File file = new File(this.settings.toFile(), "list.xls");
      // popupMenu is private in InvoiceMainPanel, so it is reached by reflection.
      Field popup = InvoiceMainPanel.class.getDeclaredField("popupMenu");
      popup.setAccessible(true);
      // The static answer stands in for the file chooser. It is reset in finally so later exports
      // are not sent to this file.
      TreeTable.exportFileAnswer = file;
      try {
         click((JPopupMenu)popup.get(this.panel), "Export to Excel...");
      } finally {
         TreeTable.exportFileAnswer = null;
      }
      List<String> lines = new ArrayList<>();
      try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
         Sheet sheet = book.getSheetAt(0);
         for (Row row : sheet) {
            // Column 0 is trimmed before comparing. Group rows have no second cell, which is
            // recorded as empty.
            lines.add(row.getCell(0).getStringCellValue().trim() + "|" + (row.getCell(1) == null ? "" : row.getCell(1).getStringCellValue()));
         }
         // The 14 columns minus the hidden Tracking # give 13. Model column 12, shipping, moves to
         // index 11, so row 2 (A-1, after the header and the Credit Card group) holds 2.5 there.
         assertEquals(13, sheet.getRow(0).getLastCellNum());
         assertEquals(2.5, sheet.getRow(2).getCell(11).getNumericCellValue());
      }
      // Credit Card (term 1) holds A-1, and PayPal (term 2) holds B-2 and C-3.
      assertEquals(List.of("Invoice #|Description", "Credit Card|", "A-1|Alpha", "PayPal|", "B-2|Beta", "C-3|Gamma"), lines);
   }

   @Test
   void settingsComeBackAfterARestart() throws Exception {
      saveThree();
      click(menu("Group By"), "Invoice Type");
      // Descending puts PayPal first, and the press below on its column 0 handle collapses it.
      click(menu("Group By"), "Descending");
      open("Headers");
      click(menu("Headers"), "Tracking #");
      int payPal = rows().indexOf("PayPal");
      onEdt(() -> {
         TreeTable table = this.panel.invoiceTable;
         Rectangle handle = table.getCellRect(payPal, 0, false);
         table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, handle.x + 8, handle.y + 4, 1, false, MouseEvent.BUTTON1));
         // These come back after the restart as row height 30, vertical lines only and a red grid.
         this.panel.userPreferences.rowHeight = 30;
         this.panel.userPreferences.gridLines = 2;
         this.panel.userPreferences.noteColors = new Color[]{null, Color.red};
         this.panel.updatePreferences();
      });
      click(null, "Sepia theme");
      DetailFrame editor = openAlpha();
      // The editor's item table header is the one that is not the list's ColumnTableHeader.
      ConfigurableTableHeader items = find(editor, ConfigurableTableHeader.class, h -> !(h instanceof ColumnTableHeader));
      JPopupMenu itemColumns = new JPopupMenu();
      onEdt(() -> {
         items.fillHeadersMenu(itemColumns);
         editor.setBounds(40, 50, 820, 610);
      });
      // Hides LOT # in the editor's item table; after the restart, column 2 must be absent.
      click(itemColumns, "LOT #");
      // Answering No to the close prompt closes the host without saving.
      this.answer = JOptionPane.NO_OPTION;
      onEdt(() -> assertTrue(this.host.close()));

      // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after the old pool goes, so the
      // new ModuleManager finds the same rows and stored settings.
      String url = this.app.getGlobalPool().getConnection().getMetaData().getURL() + ";DB_CLOSE_DELAY=-1";
      this.app = new ModuleManager(url, 1, this.settings.toFile());
      onEdt(() -> {
         this.host = new HostMain(this.app);
         this.host.show();
      });
      // The test base's fields now point at the new host, so later helpers act on it.
      this.panel = this.host.module;
      settle();
      // PayPal is still first and collapsed, so grouping, direction and collapsed state all
      // survived.
      assertEquals(List.of("PayPal", "Credit Card", "A-1"), rows());
      assertEquals(1, this.panel.getViewType());
      assertEquals(1, this.panel.getSortIndex());
      assertFalse(this.panel.tableHeader.hasColumn(10));
      assertEquals(30, this.panel.invoiceTable.getRowHeight());
      assertFalse(this.panel.invoiceTable.getShowHorizontalLines());
      assertTrue(this.panel.invoiceTable.getShowVerticalLines());
      assertEquals(Color.red, this.panel.invoiceTable.getGridColor());
      assertEquals(new Color(0xf4ecd8), ((JViewport)this.panel.invoiceTable.getParent()).getBackground());
      DetailFrame again = openAlpha();
      assertEquals(new Rectangle(40, 50, 820, 610), again.getBounds());
      assertFalse(find(again, ConfigurableTableHeader.class, h -> !(h instanceof ColumnTableHeader)).hasColumn(2));
   }

   @Test
   void notificationsReloadAndExitAsksTheChangedEditor() throws Exception {
      saveThree();
      sql("UPDATE invoices SET Description = 'Alpha 2' WHERE InvoiceNumber = 'A-1'");
      click(null, "refreshCache 11");
      // While the module is shown, the notification reloads the list at once.
      assertEquals("Alpha 2", alpha());

      // Hidden, the reload waits for the next show.
      click(null, "Show another module");
      sql("UPDATE invoices SET Description = 'Alpha 3' WHERE InvoiceNumber = 'A-1'");
      click(null, "refreshScreen NORMAL");
      assertEquals("Alpha 2", alpha());
      click(null, "Show another module");
      // Showing the module again runs the reload that was held back.
      assertEquals("Alpha 3", alpha());

      click(null, "Send to systray");
      sql("UPDATE invoices SET Description = 'Alpha 4' WHERE InvoiceNumber = 'A-1'");
      // While the host sits in the systray, the reconnect reload waits until its dialog's Restore
      // is clicked.
      click(null, "reconnectNotify");
      assertEquals("Alpha 3", alpha());
      for (Window window : Window.getWindows()) {
         if (window instanceof JDialog && window.isShowing()) {
            click((JDialog)window, "Restore");
         }
      }
      assertEquals("Alpha 4", alpha());

      // A changed access to a shared folder reloads the user combo.
      this.panel.userPreferences.setSubscribedForTest(true);
      click(null, "reconnectNotify");
      ComboBox users = ((UserSelectionPanel)this.panel.getPanel()).userCombo;
      assertEquals(2, users.getItemCount());
      assertFalse(users.getItemAt(1).toString().endsWith("(Read Only)"));
      sql("UPDATE users SET access_type = 1 WHERE code = 2");
      click(null, "refreshCache 100");
      // After the access change in the users table, the cache notification relabels the shared
      // user as read only.
      assertTrue(users.getItemAt(1).toString().endsWith("(Read Only)"));

      DetailFrame editor = openAlpha();
      JTextField description = find(editor, JTextField.class, f -> "Alpha 4".equals(f.getText()));
      onEdt(() -> description.setText("Alpha 5"));
      this.answer = JOptionPane.CANCEL_OPTION;
      // Cancel keeps the host open: one prompt, and the editor is still there.
      onEdt(() -> assertFalse(this.host.close()));
      assertEquals(1, this.asked.size());
      assertEquals(1, editors().size());
      this.answer = JOptionPane.NO_OPTION;
      // No closes the host without saving after a second prompt, so the database keeps "Alpha 4",
      // not the edited "Alpha 5".
      onEdt(() -> assertTrue(this.host.close()));
      assertEquals(2, this.asked.size());
      assertTrue(editors().isEmpty());
      try (ResultSet rs = this.app.getGlobalPool().getConnection().createStatement().executeQuery("SELECT Description FROM invoices WHERE InvoiceNumber = 'A-1'")) {
         assertTrue(rs.next());
         assertEquals("Alpha 4", rs.getString(1));
      }
   }
}

// Stand-in for the database server's stored procedures: each name runs as SQL on the pool's H2 database.
package client.services;

import com.uvc.database.RemoteProcedureInterface;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The procedure keeps the rows of its last query; the getters read the current row. */
final class RemoteProcedure implements RemoteProcedureInterface {
   /** Layout A: the invoice row in Invoice.fromResultSet's order. */
   private static final String INVOICE_ROW = "SELECT i.Code, i.TableRef, i.TableRefCode, i.UserCode, i.Description,"
         + " i.InvoiceNumber, i.InvoiceDate, i.Currency, i.SubTotal, i.ShippingAmount, i.TaxPercentage, i.TaxAmount,"
         + " i.CreditAmount, i.Total, i.PurchaseOrderReference, i.TermCode, i.ShippingMethodCode, i.TrackingNumber,"
         + " i.ShippingDate, i.Notes, i.Status, i.PaymentStatus, i.CustomFieldValues, i.BitFlags, i.AccessType,"
         + " i.InvoiceColor, i.CategoryLinks, i.ContactLinks, i.CreatedUserCode, i.LastModifiedUserCode, i.CreatedDate,"
         + " i.LastModifiedDate FROM invoices i";
   /** GV_Invoice_Trx_800 parameters 3 to 29 (1 is Code, 2 UserCode, 30 CreatedUserCode). */
   private static final String[] INVOICE_FIELDS = {"TableRef", "TableRefCode", "Description", "InvoiceNumber",
         "InvoiceDate", "Currency", "SubTotal", "ShippingAmount", "TaxPercentage", "TaxAmount", "CreditAmount", "Total",
         "PurchaseOrderReference", "TermCode", "ShippingMethodCode", "TrackingNumber", "ShippingDate", "Notes", "Status",
         "PaymentStatus", "CustomFieldValues", "BitFlags", "AccessType", "InvoiceColor", "CategoryLinks", "ContactLinks",
         "ContactLinkCodes"};
   /** Layout B: the line row in InvoiceItem.fromResultSet's order. */
   private static final String LINE_ROW = "SELECT Code, UserCode, InvoiceCode, ProductCode, Description, Quantity,"
         + " Currency, Price, LotNumber, Status, BitFlags, CreatedUserCode, LastModifiedUserCode, CreatedDate,"
         + " LastModifiedDate, IndexOffset FROM invoice_items";
   /** GV_InvoiceItem_900 parameters 4 to 12 (1 is Code, 2 UserCode, 3 InvoiceCode, 13 CreatedUserCode). */
   private static final String[] LINE_FIELDS = {"ProductCode", "Description", "Quantity", "Currency", "Price",
         "LotNumber", "Status", "BitFlags", "IndexOffset"};
   private static final String SET_MODIFIED = ", LastModifiedUserCode = ?, LastModifiedDate = CURRENT_TIMESTAMP";

   private final GlobalPool pool;
   private final String name;
   private final Object[] params;
   private final List<Object[]> rows = new ArrayList<>();
   private int row = -1;
   private int key;
   private boolean showWarning = true;

   RemoteProcedure(GlobalPool pool, String name, int paramCount) {
      this.pool = pool;
      this.name = name;
      this.params = new Object[paramCount];
   }

   public void setParamValue(int index, int value) {
      params[index] = value;
   }

   public void setParamValue(int index, short value) {
      params[index] = value;
   }

   public void setParamValue(int index, float value) {
      params[index] = value;
   }

   public void setParamValue(int index, String value) {
      params[index] = value;
   }

   /** Every decimal column is NOT NULL, so null is sent as 0. */
   public void setParamValue(int index, BigDecimal value) {
      params[index] = value == null ? BigDecimal.ZERO : value;
   }

   /**
    * The boolean argument is ignored in this stub; a date is stored as a SQL timestamp and null
    * stays null.
    */
   public void setParamValue(int index, Date value, boolean unused) {
      params[index] = value == null ? null : new Timestamp(value.getTime());
   }

   public void setShowWarningMessage(boolean show) {
      showWarning = show;
   }

   /**
    * hasResultSetRef is ignored in this stub; the query runs synchronously and its rows are kept
    * in memory for moveNext and the getters.
    */
   public int executeQuery(boolean hasResultSetRef) {
      return run();
   }

   /**
    * mode is ignored in this stub. The call returns 0 on success, 1 when a write matched no row,
    * -1 when the SQL failed and -2 for an unknown name.
    */
   public int executeSql(int mode) {
      return run();
   }

   /**
    * mode is ignored here too, and the call does not return early: it runs synchronously exactly
    * like executeSql.
    */
   public int executeSqlNoWait(int mode) {
      return run();
   }

   /**
    * After an INSERT this is the key that write kept. On saveLink's update path the key is set to
    * the link id, so a matched update also returns that id.
    */
   public int executeSqlWithPKey() {
      return run() == 0 ? key : 0;
   }

   private int run() {
      rows.clear();
      row = -1;
      key = 0;
      synchronized (pool) {
         try {
            return call(pool.getConnection());
         } catch (SQLException | RuntimeException e) {
            if (showWarning) {
               System.err.println(name + " failed: " + e);
            }
            return -1;
         }
      }
   }

   private int call(Connection c) throws SQLException {
      // Each known name runs SQL on the local database rather than a server procedure. An unknown
      // name prints a message and gives -2 without touching the database.
      switch (name) {
         case "GV_SelectUserInvoices_820":
            return selectInvoices(c);
         case "GV_SelectInvoice_800":
            return query(c, INVOICE_ROW + " WHERE i.Code = ? AND i.UserCode = ? AND i.Deleted = FALSE", params[1], params[2]);
         case "GV_SelectInvoiceItem_900":
            return query(c, LINE_ROW + " WHERE InvoiceCode = ? AND UserCode = ? ORDER BY IndexOffset, Code", params[1], params[2]);
         case "GV_Invoice_Trx_800":
            return saveInvoice(c);
         case "GV_InvoiceItem_900":
            return saveLine(c);
         case "GV_DeleteUndeleteInvoice_800": // P0 10 restores, anything else deletes
            return changed(write(c, "UPDATE invoices SET Deleted = ?" + SET_MODIFIED + " WHERE Code = ? AND UserCode = ?",
                  num(0) != 10, pool.getUserIDCode(), params[1], params[2]));
         case "GV_UpdateInPlaceName_550":
            return updateInPlace(c);
         case "GV_SelectProducts_800":
            return queryForCompany(c, "SELECT p.code, p.item_no, p.description, p.category_code, p.product_type, p.status"
                  + " FROM products p", " ORDER BY p.item_no");
         case "GV_SelectProductPriceTiers_800":
            return queryForCompany(c, "SELECT t.code, t.product_code, t.currency, t.tier_type, t.up_to_quantity, t.price,"
                  + " p.status FROM price_tiers t JOIN products p ON p.code = t.product_code",
                  " ORDER BY t.product_code, t.currency, t.up_to_quantity = 0, t.up_to_quantity");
         case "GV_SelectProductGroupMapping_800":
            return queryForCompany(c, "SELECT m.code, m.parent_code, m.quantity, m.child_code, p.status"
                  + " FROM product_group_mappings m JOIN products p ON p.code = m.parent_code", " ORDER BY m.code");
         case "GV_SelectProductsInventoryByCode_830":
            return selectStock(c);
         case "GV_UpdateProductsInventory_830":
            return updateStock(c);
         case "GV_SelectCompanyTaxTypes":
            return query(c, "SELECT code, name, tax_code, rate, region, sub_region, description FROM tax_types"
                  + " ORDER BY region, sub_region");
         case "GV_UpdateActiveModuleUsers_470":
            write(c, "MERGE INTO active_module_users (module_type, user_code, user_codes, updated) KEY (module_type, user_code)"
                  + " VALUES (?, ?, ?, CURRENT_TIMESTAMP)", params[0], pool.getUserIDCode(), params[1]);
            return 0;
         case "GV_SelectContact_320":
            return selectContact(c);
         case "GV_SelectModuleLinks": // LinkQuery
            return query(c, "SELECT link_id, linked_type, linked_code, link_flags, link_group, link_index FROM links"
                  + " WHERE module_type = ? AND item_code = ? AND item_user_code = ? ORDER BY link_id", params[0], params[1], params[2]);
         case "GV_CountModuleLinks": // LinkQuery.loadLinks
            return query(c, "SELECT COUNT(*) FROM links WHERE item_user_code = ?", params[0]);
         case "GV_SaveModuleLink": // LinkQuery.saveLink
            return saveLink(c);
         case "GV_SelectItemContactLinks": // shared.ContactInfoLookup.setLinkedItem: P0 module type (35 invoices)
            return query(c, "SELECT ContactLinks FROM invoices WHERE ? = 35 AND Code = ? AND UserCode = ?", params[0], params[1], params[2]);
         case "PROCTYPE_SelectBlobAttachment": // AttachmentQuery
            return query(c, "SELECT code, owner_ref, kind, data FROM attachments WHERE owner_type = ? AND owner_ref = ?"
                  + " ORDER BY code", params[0], params[1]);
         default:
            System.err.println("Unknown remote procedure: " + name);
            return -2;
      }
   }

   /** P1 owner (0 = the session's user), P3-P5 LIKE patterns, P6 product ids, P7 status (-2 any), P8-P9 dates. */
   private int selectInvoices(Connection c) throws SQLException {
      StringBuilder sql = new StringBuilder(INVOICE_ROW).append(" WHERE i.Deleted = FALSE AND i.UserCode = ?");
      List<Object> args = new ArrayList<>();
      args.add(num(1) != 0 ? num(1) : pool.getUserIDCode());
      if (isPattern(s(3))) {
         sql.append(" AND COALESCE(i.Description, '') ILIKE ?");
         args.add(s(3));
      }
      if (isPattern(s(4))) {
         sql.append(" AND CONCAT_WS(CHAR(10), i.InvoiceNumber, i.Description, i.PurchaseOrderReference, i.Notes,"
               + " i.TrackingNumber, i.ContactLinks, i.CustomFieldValues) ILIKE ?");
         args.add(s(4));
      }
      if (isPattern(s(5))) {
         sql.append(" AND EXISTS (SELECT 1 FROM invoice_items l WHERE l.InvoiceCode = i.Code AND l.LotNumber ILIKE ?)");
         args.add(s(5));
      }
      List<Object> ids = csv(s(6));
      if (!ids.isEmpty()) {
         sql.append(" AND EXISTS (SELECT 1 FROM invoice_items l WHERE l.InvoiceCode = i.Code AND l.ProductCode IN (")
               .append(marks(ids.size())).append("))");
         args.addAll(ids);
      }
      if (num(7) != -2) {
         sql.append(" AND i.Status = ?");
         args.add(num(7));
      }
      if (params[8] != null) {
         sql.append(" AND CAST(i.InvoiceDate AS DATE) >= CAST(? AS DATE)");
         args.add(params[8]);
      }
      if (params[9] != null) {
         sql.append(" AND CAST(i.InvoiceDate AS DATE) <= CAST(? AS DATE)");
         args.add(params[9]);
      }
      return query(c, sql.append(" ORDER BY i.Code").toString(), args.toArray());
   }

   /** P0 0 inserts (one row back: new Code, InvoiceNumber), 1 updates by Code and UserCode. */
   private int saveInvoice(Connection c) throws SQLException {
      List<Object> args = new ArrayList<>(Arrays.asList(params).subList(3, 30));
      if (num(0) == 0) {
         if (s(6) == null || s(6).isBlank()) {
            try (PreparedStatement st = c.prepareStatement("SELECT COALESCE(MAX(CAST(InvoiceNumber AS BIGINT)), 1000) + 1"
                  + " FROM invoices WHERE REGEXP_LIKE(InvoiceNumber, '^[0-9]{1,15}$')"); ResultSet rs = st.executeQuery()) {
               rs.next();
               args.set(3, rs.getString(1));
            }
         }
         args.add(0, params[2]);
         args.add(params[30]);
         args.add(params[30]);
         write(c, "INSERT INTO invoices (UserCode, " + String.join(", ", INVOICE_FIELDS)
               + ", CreatedUserCode, LastModifiedUserCode) VALUES (" + marks(args.size()) + ")", args.toArray());
         rows.add(new Object[] {key, args.get(4)});
         return 0;
      }
      Collections.addAll(args, params[30], params[1], params[2]);
      return changed(write(c, "UPDATE invoices SET " + String.join(" = ?, ", INVOICE_FIELDS) + " = ?" + SET_MODIFIED
            + " WHERE Code = ? AND UserCode = ? AND Deleted = FALSE", args.toArray()));
   }

   /** P0 0 inserts (the key is kept for executeSqlWithPKey), 1 updates, 2 deletes. */
   private int saveLine(Connection c) throws SQLException {
      if (num(0) == 2) {
         return changed(write(c, "DELETE FROM invoice_items WHERE Code = ? AND InvoiceCode = ?", params[1], params[3]));
      }
      List<Object> args = new ArrayList<>(Arrays.asList(params).subList(4, 13));
      int user = pool.getUserIDCode();
      if (num(0) == 0) {
         args.addAll(0, Arrays.asList(params[2], params[3]));
         Collections.addAll(args, num(13) != 0 ? num(13) : user, user);
         write(c, "INSERT INTO invoice_items (UserCode, InvoiceCode, " + String.join(", ", LINE_FIELDS)
               + ", CreatedUserCode, LastModifiedUserCode) VALUES (" + marks(args.size()) + ")", args.toArray());
         return key != 0 ? 0 : 1;
      }
      Collections.addAll(args, user, params[1], params[3]);
      return changed(write(c, "UPDATE invoice_items SET " + String.join(" = ?, ", LINE_FIELDS) + " = ?" + SET_MODIFIED
            + " WHERE Code = ? AND InvoiceCode = ?", args.toArray()));
   }

   /** P0 field (80 description, 81 status, 83 categories, 84 notes, 85 colour), P1 invoice, P2 value, P3 owner. */
   private int updateInPlace(Connection c) throws SQLException {
      String column;
      Object value = s(2);
      switch (num(0)) {
         case 80: column = "Description"; break;
         case 81: column = "Status"; value = Integer.valueOf(s(2).trim()); break;
         case 83: column = "CategoryLinks"; break;
         case 84: column = "Notes"; break;
         case 85: column = "InvoiceColor"; value = Integer.valueOf(s(2).trim()); break;
         default: throw new IllegalArgumentException("unknown field " + num(0));
      }
      return changed(write(c, "UPDATE invoices SET " + column + " = ?" + SET_MODIFIED + " WHERE Code = ? AND UserCode = ?",
            value, pool.getUserIDCode(), params[1], params[3]));
   }

   /** P1 company (0 = any), P2 CSV of product codes, P3 changed since (null = any). */
   private int selectStock(Connection c) throws SQLException {
      List<Object> args = csv(s(2));
      if (args.isEmpty()) {
         return 0;
      }
      String sql = "SELECT s.product_code, s.available, s.last_updated FROM product_stock s JOIN products p"
            + " ON p.code = s.product_code WHERE s.product_code IN (" + marks(args.size()) + ")";
      if (num(1) != 0) {
         sql += " AND p.company_code = ?";
         args.add(num(1));
      }
      if (params[3] != null) {
         sql += " AND s.last_updated >= ?";
         args.add(params[3]);
      }
      return query(c, sql, args.toArray());
   }

   /** P2 CSV of product codes, P3 CSV of the quantities the invoices took (negative: gave back). */
   private int updateStock(Connection c) throws SQLException {
      List<Object> codes = csv(s(2));
      List<Object> taken = csv(s(3));
      if (codes.size() != taken.size()) {
         throw new IllegalArgumentException("codes and quantities differ in number");
      }
      for (int k = 0; k < codes.size(); k++) {
         write(c, "UPDATE product_stock SET available = available - ?, last_updated = CURRENT_TIMESTAMP"
               + " WHERE product_code = ?", taken.get(k), codes.get(k));
      }
      return 0;
   }

   /** One row: the contact code, then the columns ApplicationRecord.readFromResultSet reads from 1. */
   private int selectContact(Connection c) throws SQLException {
      String sql = "SELECT c.code, c.first_name, c.last_name, c.company_name, c.customer_number, c.phone_format, "
            + address("b", "COALESCE(b.email, c.email)", "COALESCE(b.phone, c.phone)") + ", "
            + address("s", "s.email", "s.phone") + ", " + address("o", "o.email", "o.phone") + " FROM contacts c"
            + " LEFT JOIN contact_addresses b ON b.contact_code = c.code AND b.kind = 'B'"
            + " LEFT JOIN contact_addresses s ON s.contact_code = c.code AND s.kind = 'S'"
            + " LEFT JOIN contact_addresses o ON o.contact_code = c.code AND o.kind = 'O' WHERE c.code = ?";
      return num(1) == 0 ? query(c, sql, params[0]) : query(c, sql + " AND c.user_code = ?", params[0], params[1]);
   }

   private static String address(String a, String email, String phone) {
      return a + ".address1, " + a + ".address2, " + a + ".city, " + a + ".province, " + a + ".country, " + a
            + ".postal_code, " + email + ", " + a + ".secondary_email, " + phone;
   }

   /** P0 link id (0 = new), P1 flags, P2 module, P3 item, P4 linked type, P5 linked code, P6 owner, P7 group, P8 index. */
   private int saveLink(Connection c) throws SQLException {
      List<Object> args = new ArrayList<>(Arrays.asList(params).subList(1, 9));
      if (num(0) == 0) {
         write(c, "INSERT INTO links (link_flags, module_type, item_code, linked_type, linked_code, item_user_code,"
               + " link_group, link_index) VALUES (" + marks(8) + ")", args.toArray());
         return key != 0 ? 0 : 1;
      }
      args.add(params[0]);
      key = num(0);
      return changed(write(c, "UPDATE links SET link_flags = ?, module_type = ?, item_code = ?, linked_type = ?,"
            + " linked_code = ?, item_user_code = ?, link_group = ?, link_index = ? WHERE link_id = ?", args.toArray()));
   }

   private int queryForCompany(Connection c, String select, String order) throws SQLException {
      return num(1) == 0 ? query(c, select + order) : query(c, select + " WHERE p.company_code = ?" + order, num(1));
   }

   private int query(Connection c, String sql, Object... args) throws SQLException {
      try (PreparedStatement st = prepare(c, sql, args); ResultSet rs = st.executeQuery()) {
         int columns = rs.getMetaData().getColumnCount();
         while (rs.next()) {
            Object[] values = new Object[columns];
            for (int k = 0; k < columns; k++) {
               Object v = rs.getObject(k + 1);
               values[k] = v instanceof Blob ? ((Blob)v).getBytes(1, (int)((Blob)v).length()) : v;
            }
            rows.add(values);
         }
      }
      return 0;
   }

   /** Runs an update; an INSERT also keeps the generated key. Returns the row count. */
   private int write(Connection c, String sql, Object... args) throws SQLException {
      try (PreparedStatement st = prepare(c, sql, args)) {
         int count = st.executeUpdate();
         if (sql.startsWith("INSERT")) {
            try (ResultSet keys = st.getGeneratedKeys()) {
               if (keys.next()) {
                  key = keys.getInt(1);
               }
            }
         }
         return count;
      }
   }

   private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException {
      PreparedStatement st = sql.startsWith("INSERT") ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
            : c.prepareStatement(sql);
      for (int k = 0; k < args.length; k++) {
         st.setObject(k + 1, args[k]);
      }
      return st;
   }

   /** 0 when some row was written, 1 when none matched. */
   private static int changed(int count) {
      return count > 0 ? 0 : 1;
   }

   private static String marks(int n) {
      return String.join(", ", Collections.nCopies(n, "?"));
   }

   /** A comma list of whole numbers; null or "" gives an empty list. */
   private static List<Object> csv(String list) {
      List<Object> values = new ArrayList<>();
      for (String part : list == null ? new String[0] : list.split(",")) {
         if (!part.isBlank()) {
            values.add(Integer.valueOf(part.trim()));
         }
      }
      return values;
   }

   /** A LIKE pattern that filters something (not empty, not only %). */
   private static boolean isPattern(String pattern) {
      return pattern != null && !pattern.replace("%", "").isEmpty();
   }

   private int num(int index) {
      return params[index] == null ? 0 : ((Number)params[index]).intValue();
   }

   private String s(int index) {
      return params[index] == null ? null : params[index].toString();
   }

   public boolean moveNext() {
      if (row < rows.size()) {
         row++;
      }
      return row < rows.size();
   }

   public void close() {
      rows.clear();
      row = -1;
   }

   private Object value(int column) {
      if (row < 0 || row >= rows.size()) {
         throw new IllegalStateException(name + ": no current row");
      }
      return rows.get(row)[column];
   }

   public int getLong(int column) {
      Object v = value(column);
      return v == null ? 0 : ((Number)v).intValue();
   }

   public short getShort(int column) {
      Object v = value(column);
      return v == null ? 0 : ((Number)v).shortValue();
   }

   public float getFloat(int column) {
      Object v = value(column);
      return v == null ? 0 : ((Number)v).floatValue();
   }

   public String getString(int column) {
      Object v = value(column);
      return v == null ? null : v.toString();
   }

   public String getStringNoNull(int column) {
      String v = getString(column);
      return v == null ? "" : v;
   }

   public BigDecimal getDecimal(int column) {
      Object v = value(column);
      return v == null || v instanceof BigDecimal ? (BigDecimal)v : new BigDecimal(v.toString());
   }

   public Date getDate(int column) {
      Object v = value(column);
      return v == null ? null : new Date(((Date)v).getTime());
   }

   public byte[] getBlob(int column) {
      return (byte[])value(column);
   }

   @Override
   public String toString() {
      return name;
   }
}

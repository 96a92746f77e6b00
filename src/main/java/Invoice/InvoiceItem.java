/*
 * Holds one invoice line item as it is loaded from and written back to the database. fromResultSet
 * builds an item from a positional result row, scaling the price to two decimals and filling in a
 * missing position. setParamValues and the two buildAddQuery methods send the same fields, in
 * FIELD_NAMES order, to inserts, updates and deletes. The copy constructor makes the snapshot that
 * edits are compared against, and the compare methods order items by indexOffset.
 */
package Invoice;

import com.uvc.database.AbstractDatabaseObject;
import com.uvc.database.ParamInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class InvoiceItem extends AbstractDatabaseObject implements Comparable {
   public int code;
   public int invoiceCode;
   public int userCode;
   public int productCode;
   public String description;
   public float quantity;
   public String currency;
   public BigDecimal price;
   public String lotNumber;
   public int status;
   public int createdUserCode;
   public int bitFlags;
   public int indexOffset;
   public Date createdDate;
   public Date lastModifiedDate;
   /**
    * Column order for the base class's generated queries; setParamValues writes its 13 values in
    * this same order, so the two must change together.
    */
   private static final String[] FIELD_NAMES = new String[]{"Code", "UserCode", "InvoiceCode", "ProductCode", "Description", "Quantity", "Currency", "Price", "LotNumber", "Status", "BitFlags", "IndexOffset", "CreatedUserCode"};
   /**
    * Single-bit masks for bitFlags: 1 is bit 0 and 2 is bit 1.
    */
   static final int PRICE_OVERRIDDEN_FLAG = 1;
   static final int DROP_SHIP_FLAG = 2;
   /**
    * True marks a row that needs writing: saveItems writes dirty rows and clears the flag after a
    * successful write, and hasChanges reports them.
    */
   boolean dirty;
   /**
    * True when the stored index was 0 and fromResultSet used the row position instead, so the next
    * save writes that position even for an unedited row.
    */
   boolean indexWasDefaulted;

   public InvoiceItem() {
      super(FIELD_NAMES);
      this.description = "";
      this.price = BigDecimal.ZERO;
      this.lotNumber = "";
   }

   InvoiceItem(int code, int userCode, int invoiceCode, int productCode, String description, float quantity, String currency, BigDecimal price, String lotNumber, int status, int bitFlags, int indexOffset, int createdUserCode, boolean indexWasDefaulted) {
      super(FIELD_NAMES);
      this.description = "";
      this.price = BigDecimal.ZERO;
      this.lotNumber = "";
      this.code = code;
      this.invoiceCode = invoiceCode;
      this.productCode = productCode;
      this.userCode = userCode;
      this.description = description;
      this.quantity = quantity;
      this.currency = currency;
      this.price = price;
      this.lotNumber = lotNumber;
      this.status = status;
      this.bitFlags = bitFlags;
      this.createdUserCode = createdUserCode;
      this.indexOffset = indexOffset;
      this.indexWasDefaulted = indexWasDefaulted;
   }

   /**
    * Copies every persisted field plus the dates. Price and the dates are shared references, not
    * clones, and dirty and indexWasDefaulted keep their default of false.
    */
   InvoiceItem(InvoiceItem other) {
      super(FIELD_NAMES);
      this.description = "";
      this.price = BigDecimal.ZERO;
      this.lotNumber = "";
      this.code = other.code;
      this.invoiceCode = other.invoiceCode;
      this.productCode = other.productCode;
      this.userCode = other.userCode;
      this.description = other.description;
      this.quantity = other.quantity;
      this.currency = other.currency;
      this.price = other.price;
      this.lotNumber = other.lotNumber;
      this.status = other.status;
      this.bitFlags = other.bitFlags;
      this.createdUserCode = other.createdUserCode;
      this.createdDate = other.createdDate;
      this.lastModifiedDate = other.lastModifiedDate;
      this.indexOffset = other.indexOffset;
   }

   // the part of the description after the first carriage return
   public String getNotes() {
      if (this.description == null) {
         return null;
      } else {
         // Code 13 is '\r': "Widget\rFragile" gives "Fragile", a trailing '\r' gives an empty
         // string, and no '\r' gives null.
         int separator = this.description.indexOf(13);
         return separator == -1 ? null : this.description.substring(separator + 1);
      }
   }

   /**
    * Reads columns strictly by position, so the query's select list must follow this order. Any
    * failure is logged and yields null instead of an exception, and row is used only to default
    * indexOffset.
    */
   public static InvoiceItem fromResultSet(ResultSetInterface rs, GlobalPoolInterface pool, int row) {
      try {
         int column = 0;
         int code = rs.getLong(column++);
         int userCode = rs.getLong(column++);
         int invoiceCode = rs.getLong(column++);
         int productCode = rs.getLong(column++);
         String description = rs.getStringNoNull(column++);
         float quantity = rs.getFloat(column++);
         String currency = rs.getStringNoNull(column++);
         BigDecimal price = rs.getDecimal(column++);
         String lotNumber = rs.getStringNoNull(column++);
         short status = rs.getShort(column++);
         short bitFlags = rs.getShort(column++);
         int createdUserCode = rs.getLong(column++);
         // Column 12 is read only to move past it; its value is not kept.
         rs.getLong(column++);
         Date createdDate = rs.getDate(column++);
         Date lastModifiedDate = rs.getDate(column++);
         int indexOffset = rs.getLong(column++);
         boolean indexWasDefaulted = false;
         // A stored index of 0 means none was set: the row at position 3 gets indexOffset 4, and
         // the flag makes saveItems write it back.
         if (indexOffset == 0) {
            indexOffset = row + 1;
            indexWasDefaulted = true;
         }

         // Banker's rounding to two places: 2.345 becomes 2.34 and 2.355 becomes 2.36.
         BigDecimal scaledPrice = price.setScale(2, RoundingMode.HALF_EVEN);
         InvoiceItem item = new InvoiceItem(code, userCode, invoiceCode, productCode, description, quantity, currency, scaledPrice, lotNumber, status, bitFlags, indexOffset, createdUserCode, indexWasDefaulted);
         // Dates arrive in server time and are stored after conversion to local time.
         item.createdDate = pool.convertServerTimeToLocalTime(createdDate).getTime();
         item.lastModifiedDate = pool.convertServerTimeToLocalTime(lastModifiedDate).getTime();
         return item;
      } catch (Throwable e) {
         UVCLogger.logException(e, "SelectInvoiceItems: " + e, false);
         return null;
      }
   }

   /**
    * Writes 13 values, at index through index+12. saveItems passes 1, which leaves slot 0 for the
    * operation code and makes 14 parameters in all.
    */
   public void setParamValues(ParamInterface params, int index) {
      params.setParamValue(index++, this.code);
      params.setParamValue(index++, this.userCode);
      params.setParamValue(index++, this.invoiceCode);
      params.setParamValue(index++, this.productCode);
      params.setParamValue(index++, this.description);
      params.setParamValue(index++, this.quantity);
      params.setParamValue(index++, this.currency);
      params.setParamValue(index++, this.price);
      params.setParamValue(index++, this.lotNumber);
      params.setParamValue(index++, (short)this.status);
      params.setParamValue(index++, (short)this.bitFlags);
      params.setParamValue(index++, this.indexOffset);
      params.setParamValue(index++, this.createdUserCode);
   }

   /**
    * Adds four columns that the base list lacks; buildAddQueryFieldValues must append exactly four
    * values in the same order.
    */
   @Override
   public String buildAddQueryFieldNames() {
      String names = super.buildAddQueryFieldNames();
      names = names + ",LastModifiedUserCode";
      names = names + ",CreatedDate";
      names = names + ",LastModifiedDate";
      names = names + ",localLastModifiedDate";
      return names;
   }

   @Override
   public String buildAddQueryFieldValues() {
      String values = super.buildAddQueryFieldValues();
      // createdUserCode fills LastModifiedUserCode, and the database clock fills all three date
      // columns.
      values = values + "," + this.createdUserCode;
      values = values + ",CURRENT_TIMESTAMP";
      values = values + ",CURRENT_TIMESTAMP";
      values = values + ",CURRENT_TIMESTAMP";
      return values;
   }

   /**
    * Orders ascending by indexOffset only. Equal offsets compare as 0, so a stable sort such as
    * Collections.sort keeps their existing order.
    */
   public int compareIndexTo(InvoiceItem other) {
      if (this.indexOffset == other.indexOffset) {
         return 0;
      } else {
         return this.indexOffset < other.indexOffset ? -1 : 1;
      }
   }

   @Override
   public int compareTo(Object other) {
      // Throws ClassCastException for anything but an InvoiceItem.
      return this.compareIndexTo((InvoiceItem)other);
   }
}

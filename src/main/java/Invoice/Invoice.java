/*
 * Maps one invoice row to fields and back. FIELD_NAMES gives the column list handed to
 * AbstractDatabaseObject, and setParamValues binds the fields in that same order from a starting
 * column, so the two must change together. fromResultSet builds an Invoice from a selected row
 * read column by column and converts the audit timestamps to local time. The add-query builders
 * append the audit columns that FIELD_NAMES leaves out. The copy constructor gives a duplicate
 * that shares the same Date and BigDecimal objects.
 */
package Invoice;

import com.uvc.database.AbstractDatabaseObject;
import com.uvc.database.ParamInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import java.math.BigDecimal;
import java.util.Date;

public class Invoice extends AbstractDatabaseObject
  {
  public int code;
  public int tableRef;
  public int tableRefCode;
  public int userCode;
  public String description;
  public String invoiceNumber;
  public Date invoiceDate;
  public String currency;
  /**
   * Amounts start at zero, so a record made with the no-argument constructor has no null totals.
   * The full constructor stores whatever it is given, null included.
   */
  public BigDecimal subTotal=BigDecimal.ZERO;
  public BigDecimal shippingAmount=BigDecimal.ZERO;
  public BigDecimal taxPercentage=BigDecimal.ZERO;
  public BigDecimal taxAmount=BigDecimal.ZERO;
  public BigDecimal creditAmount=BigDecimal.ZERO;
  public BigDecimal total=BigDecimal.ZERO;
  public String purchaseOrderReference;
  public int termCode;
  public int shippingMethodCode;
  public String trackingNumber;
  public Date shippingDate;
  public String notes;
  public int status;
  public int paymentStatus;
  public String categoryLinks;
  public String contactLinks;
  public String contactLinkCodes;
  public String customFieldValues;
  /**
   * bitFlags is bound and read as a short, so only its low 16 bits survive a save and reload; the
   * flag constants below all fit.
   */
  public int bitFlags;
  public int accessType;
  public int createdUserCode;
  public int invoiceColor;
  public Date createdDate;
  public Date lastModifiedDate;

  /**
   * Single-bit masks at bits 0, 8 and 12 (values 1, 256 and 4096), so several can be combined in
   * one int.
   */
  public static final int SENT_FLAG = 1;
  public static final int LINKED_TYPE_100_FLAG = 256;
  public static final int NOTIFY_ON_DELETE_FLAG=4096;

  /**
   * Column order here is the binding order of setParamValues: thirty names, one per bound value.
   * CreatedDate and LastModifiedDate are absent because the add query supplies them itself.
   */
  private static final String[] FIELD_NAMES={
                                            "Code",
				            "UserCode",
					    "TableRef",
					    "TableRefCode",
					    "Description",
					    "InvoiceNumber",
					    "InvoiceDate",
					    "Currency",
					    "SubTotal",
					    "ShippingAmount",
					    "TaxPercentage",
					    "TaxAmount",
					    "CreditAmount",
					    "Total",
					    "PurchaseOrderReference",
					    "TermCode",
					    "ShippingMethodCode",
					    "TrackingNumber",
					    "ShippingDate",
					    "Notes",
					    "Status",
					    "PaymentStatus",
					    "CustomFieldValues",
					    "BitFlags",
					    "AccessType",
					    "InvoiceColor",
					    "CategoryLinks",
					    "ContactLinks",
					    "ContactLinkCodes",
					    "CreatedUserCode"
                                            };

  /**
   * Leaves every field at its Java default, apart from the amounts, which start at zero.
   */
  public Invoice()
    {
    super(FIELD_NAMES);
    }

  /**
   * Parameters follow FIELD_NAMES order (userCode before tableRef), not the field declaration
   * order, so callers must pass them in that order.
   */
  Invoice(
          final int code,
	  final int userCode,
	  final int tableRef,
	  final int tableRefCode,
          final String description,
	  final String invoiceNumber,
	  final Date   invoiceDate,
	  final String currency,
          final BigDecimal subTotal,
	  final BigDecimal shippingAmount,
	  final BigDecimal taxPercentage,
	  final BigDecimal taxAmount,
	  final BigDecimal creditAmount,
	  final BigDecimal total,
	  final String purchaseOrderReference,
	  final int termCode,
	  final int shippingMethodCode,
	  final String trackingNumber,
	  final Date shippingDate,
	  final String notes,
	  final int status,
	  final int paymentStatus,
	  final String customFieldValues,
	  final int bitFlags,
	  final int accessType,
	  final int invoiceColor,
	  final String categoryLinks,
	  final String contactLinks,
	  final String contactLinkCodes,
          final int createdUserCode,
	  final Date createdDate,
	  final Date lastModifiedDate
	  )
    {
    super(FIELD_NAMES);
    this.code=code;
    this.tableRef=tableRef;
    this.tableRefCode=tableRefCode;
    this.userCode=userCode;
    this.description=description;
    this.invoiceNumber=invoiceNumber;
    this.invoiceDate=invoiceDate;
    this.currency=currency;
    this.subTotal=subTotal;
    this.shippingAmount=shippingAmount;
    this.taxPercentage=taxPercentage;
    this.taxAmount=taxAmount;
    this.creditAmount=creditAmount;
    this.total=total;
    this.purchaseOrderReference=purchaseOrderReference;
    this.termCode=termCode;
    this.shippingMethodCode=shippingMethodCode;
    this.trackingNumber=trackingNumber;
    this.shippingDate=shippingDate;
    this.notes=notes;
    this.status=status;
    this.paymentStatus=paymentStatus;
    this.customFieldValues=customFieldValues;
    this.bitFlags=bitFlags;
    this.accessType=accessType;
    this.invoiceColor=invoiceColor;
    this.categoryLinks=categoryLinks;
    this.contactLinks=contactLinks;
    this.contactLinkCodes=contactLinkCodes;
    this.createdUserCode = createdUserCode;
    this.createdDate = createdDate;
    this.lastModifiedDate = lastModifiedDate;
    }

  /**
   * Copies each field by reference, so the copy and the source share their Date objects; changing
   * one Date in place changes both.
   */
  Invoice(Invoice invoice)
    {
    super(FIELD_NAMES);
    this.code = invoice.code;
    this.tableRef = invoice.tableRef;
    this.tableRefCode = invoice.tableRefCode;
    this.userCode = invoice.userCode;
    this.description = invoice.description;
    this.invoiceNumber = invoice.invoiceNumber;
    this.invoiceDate = invoice.invoiceDate;
    this.currency = invoice.currency;
    this.subTotal = invoice.subTotal;
    this.shippingAmount = invoice.shippingAmount;
    this.taxPercentage = invoice.taxPercentage;
    this.taxAmount = invoice.taxAmount;
    this.creditAmount = invoice.creditAmount;
    this.total = invoice.total;
    this.purchaseOrderReference = invoice.purchaseOrderReference;
    this.termCode = invoice.termCode;
    this.shippingMethodCode = invoice.shippingMethodCode;
    this.trackingNumber = invoice.trackingNumber;
    this.shippingDate = invoice.shippingDate;
    this.notes = invoice.notes;
    this.status = invoice.status;
    this.paymentStatus = invoice.paymentStatus;
    this.customFieldValues = invoice.customFieldValues;
    this.bitFlags = invoice.bitFlags;
    this.accessType = invoice.accessType;
    this.invoiceColor = invoice.invoiceColor;
    this.categoryLinks = invoice.categoryLinks;
    this.contactLinks = invoice.contactLinks;
    this.contactLinkCodes = invoice.contactLinkCodes;
    this.createdUserCode = invoice.createdUserCode;
    this.createdDate = invoice.createdDate;
    this.lastModifiedDate = invoice.lastModifiedDate;
    }

  /**
   * Reads a row whose columns come in the order read below, starting at index 0. This order puts
   * tableRef before userCode, unlike FIELD_NAMES. Any Throwable during the read or the time
   * conversion is logged and null is returned, so callers must check for null.
   */
  static Invoice fromResultSet(ResultSetInterface rs,
			  final GlobalPoolInterface pool)
      {
      try
	{
        int col=0;
	int code=(int)rs.getLong(col++);
	// TableRef and the status-like columns are read as shorts, matching the short casts in
	// setParamValues.
	int tableRef=rs.getShort(col++);
	int tableRefCode=(int)rs.getLong(col++);
	int userCode=(int)rs.getLong(col++);
	String description=rs.getStringNoNull(col++);
	String invoiceNumber=rs.getStringNoNull(col++);
	Date invoiceDate=rs.getDate(col++);
	String currency=rs.getStringNoNull(col++);
	BigDecimal subTotal=rs.getDecimal(col++);
	BigDecimal shippingAmount=rs.getDecimal(col++);
	BigDecimal taxPercentage=rs.getDecimal(col++);
	BigDecimal taxAmount=rs.getDecimal(col++);
	BigDecimal creditAmount=rs.getDecimal(col++);
	BigDecimal total=rs.getDecimal(col++);
	String purchaseOrderReference=rs.getStringNoNull(col++);
	int termCode=(int)rs.getLong(col++);
	int shippingMethodCode=(int)rs.getLong(col++);
	String trackingNumber=rs.getStringNoNull(col++);
	Date shippingDate=rs.getDate(col++);
	// Notes and custom field values use getString rather than getStringNoNull, unlike the other
	// text columns.
	String notes=rs.getString(col++);
	int status=rs.getShort(col++);
	int paymentStatus=rs.getShort(col++);
	String customFieldValues=rs.getString(col++);
	int bitFlags=rs.getShort(col++);
	int accessType=rs.getShort(col++);
	int invoiceColor=rs.getShort(col++);
	String categoryLinks=rs.getStringNoNull(col++);
	String contactLinks=rs.getStringNoNull(col++);
	// ContactLinkCodes is not among the columns read. It stays null on loaded invoices, and
	// setParamValues binds null for it unless a caller sets it.
	String contactLinkCodes = null;

	int createdUserCode=(int)rs.getLong(col++);
        // Read only to move col past the last-modified user column; the value is dropped.
        rs.getLong(col++); // lastModifiedUserCode
        Date createdServerTime = rs.getDate(col++);
	Date lastModifiedServerTime = rs.getDate(col++);

        // Both server timestamps go through the pool's server-to-local conversion before being
        // stored as Dates.
        Date createdDate = pool.convertServerTimeToLocalTime(createdServerTime).getTime();
        Date lastModifiedDate = pool.convertServerTimeToLocalTime(lastModifiedServerTime).getTime();

	return new Invoice(
		    code,userCode,tableRef,tableRefCode,description,invoiceNumber,invoiceDate,currency,subTotal,shippingAmount,taxPercentage,taxAmount,creditAmount,total,purchaseOrderReference,termCode,shippingMethodCode,trackingNumber,shippingDate,notes,status,paymentStatus,customFieldValues,bitFlags,accessType,invoiceColor,categoryLinks,contactLinks,contactLinkCodes,createdUserCode,createdDate,lastModifiedDate);
	}
        catch(Throwable e)
          {
          UVCLogger.log(e,"SelectInvoices: "+e,false);
          return null;
          }
      }

 /**
  * Splits contactLinks on carriage returns and returns the third part: "x", "y" and "Smith" joined
  * by carriage returns give "Smith". A value with fewer than three parts, such as plain "Smith",
  * is returned whole. Null gives an empty string.
  */
 public String getContactName()
   {
   if(contactLinks==null)
     return "";
   else
     {
     String parts[]=StringUtils.split(contactLinks,'\r');
     return parts.length<=2?contactLinks:parts[2];
     }
   }

  /**
   * Binds the thirty FIELD_NAMES values from col onward, one per column. TableRef, Status,
   * PaymentStatus, BitFlags, AccessType and InvoiceColor are narrowed to short, so values outside
   * the short range wrap. Empty or null notes and custom field values are bound as null, and both
   * dates are bound with a false flag.
   */
  public void setParamValues(ParamInterface param,
			  int col)
      {
      //Code,
      //UserCode,
      param.setParamValue(col++,code);
      param.setParamValue(col++,userCode);
      // TableRef
      param.setParamValue(col++,(short)tableRef);
      // TableRefCode
      param.setParamValue(col++,tableRefCode);
      // Description
      param.setParamValue(col++,description);
      // InvoiceNumber
      param.setParamValue(col++,invoiceNumber);
      // InvoiceDate
      param.setParamValue(col++, invoiceDate, false);
      // Currency
      param.setParamValue(col++,currency);
      // SubTotal
      param.setParamValue(col++,subTotal);
      // ShippingAmount
      param.setParamValue(col++,shippingAmount);
      // TaxPercentage
      param.setParamValue(col++,taxPercentage);
      // TaxAmount
      param.setParamValue(col++,taxAmount);
      // CreditAmount
      param.setParamValue(col++,creditAmount);
      // Total
      param.setParamValue(col++,total);
      // PurchaseOrderReference
      param.setParamValue(col++,purchaseOrderReference);
      // TermCode
      param.setParamValue(col++,termCode);
      // ShippingMethodCode
      param.setParamValue(col++,shippingMethodCode);
      // TrackingNumber
      param.setParamValue(col++,trackingNumber);
      // ShippingDate
      param.setParamValue(col++, shippingDate, false);
      // Notes
      if(notes==null || notes.length()==0)
        param.setParamValue(col++,(String)null);
      else
        param.setParamValue(col++,notes);
      // Status
      param.setParamValue(col++,(short)status);
      // PaymentStatus
      param.setParamValue(col++,(short)paymentStatus);
      // CustomFieldValues
      if(customFieldValues==null || customFieldValues.length()==0)
        param.setParamValue(col++,(String)null);
      else
        param.setParamValue(col++,customFieldValues);
      // BitFlags
      param.setParamValue(col++,(short)bitFlags);
      // AccessType
      param.setParamValue(col++,(short)accessType);
      // InvoiceColor
      param.setParamValue(col++,(short)invoiceColor);
      // CategoryLinks
      param.setParamValue(col++,categoryLinks);
      // ContactLinks
      param.setParamValue(col++,contactLinks);
      // ContactLinkCodes
      param.setParamValue(col++,contactLinkCodes);
      // CreatedUserCode
      param.setParamValue(col++,createdUserCode);
      }

  /**
   * Appends four audit columns after the base list; buildAddQueryFieldValues must add exactly four
   * values in the same order.
   */
  public String buildAddQueryFieldNames()
    {
    String fieldNames=super.buildAddQueryFieldNames();
    return fieldNames+",LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
    }

  public String buildAddQueryFieldValues()
      {
      String fieldValues=super.buildAddQueryFieldValues();
      // LastModifiedUserCode receives createdUserCode, and the three date columns all get the
      // database's CURRENT_TIMESTAMP at insert time.
      return fieldValues+","+createdUserCode+",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
      }

  }

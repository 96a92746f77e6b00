/*
 * Wraps the remote procedures for invoices. Instances run a select query whose procedure is chosen
 * by mode, and hand back the executed procedure itself as the result set. The static helpers save,
 * delete, restore and rename invoices. After any of them succeeds, markTablesDirty flags the
 * user's locally cached tables so they are not served stale.
 */
package Invoice.queries;

import Invoice.Invoice;

import data.model.InvoiceLines;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.util.Calendar;
import java.util.Date;

/**
 * Runs one of three remote procedures picked by mode; userCode goes to the base class. The static
 * helpers write invoices and mark cached tables dirty.
 */
public class InvoiceQueries extends query.base.RemoteQueryBase {

	/**
	 * Indexed by the mode constants below (0, 1 and 2), both in openResultSet and in toString.
	 */
	private static final String[] procedureNames = new String[]{
			"GV_SelectUserInvoices_820",
			"GV_SelectInvoice_800",
			"GV_SelectInvoiceItem_900"};
	/**
	 * The same empty array goes to the base constructor and to setTablesDirty.
	 */
	private static final String[] emptyTables = new String[0];
	private int mode = 0;
	private int invoiceId;
	private boolean selectAll;
	private String searchName;
	private String searchCode;
	private String searchDescription;
	private int status;
	private String searchReference;
	private Date fromDate;
	private Date toDate;

	public static final int SELECT_USER_INVOICES = 0;
	public static final int SELECT_INVOICE = 1;
	public static final int SELECT_INVOICE_ITEM = 2;
	
	/**
	 * Used for SELECT_INVOICE and SELECT_INVOICE_ITEM, which need only invoiceId; the search
	 * fields keep their defaults.
	 */
	public InvoiceQueries(int mode, int userCode, int invoiceId, AbstractApplication app) {
		super(userCode, app, true, emptyTables, procedureNames);
		this.mode = mode;
		this.invoiceId = invoiceId;
	}

	/**
	 * Used for SELECT_USER_INVOICES; invoiceId stays 0 because that query does not send it.
	 */
	public InvoiceQueries(int mode, int userCode, 
			boolean selectAll,
			String searchName,							// NAME
			String searchCode,							// CODE
			String searchDescription,					// DESCRIPTION
			int status,
			String searchReference,						// REFERENCE
			Date fromDate, Date toDate, 				// PERIOADA
			AbstractApplication app) {
		super(userCode, app, true, emptyTables, procedureNames);
		this.mode = mode;
		this.selectAll = selectAll;
		this.searchCode = searchCode;
		this.searchDescription = searchDescription;
		this.searchReference = searchReference;
		this.searchName = searchName;
		this.status = status;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public static void markTablesDirty(GlobalPoolInterface pool, int userCode) {
		// When local caching is disabled there is nothing to invalidate, so the call does nothing.
		if (pool.isLocalCachingEnabled()) {
			pool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, emptyTables);
		}
	}

	public ResultSetInterface emptyResult() {
		return null;
	}

	public ResultSetInterface openResultSet() {

		RemoteProcedureInterface proc = null;
		boolean hasResultSetRef = false;

		// Each branch fills exactly the parameter count it requested; the two single-invoice modes
		// send the same three values.
		if (this.mode == SELECT_USER_INVOICES) {
			proc = globalPool.getRemoteProcedure(procedureNames[mode], 10, null);
			proc.setParamValue(0, (short) 0);
			// Sends 0 instead of the caller's code when selectAll is set.
			proc.setParamValue(1, this.selectAll ? 0 : userCode);
			proc.setParamValue(2, (short) 0);

			proc.setParamValue(3, this.searchName);
			proc.setParamValue(4, this.searchCode);
			proc.setParamValue(5, this.searchDescription);
			proc.setParamValue(6, this.searchReference);
			proc.setParamValue(7, (short) this.status);

			proc.setParamValue(8, this.fromDate, false);
			proc.setParamValue(9, this.toDate, false);

		}
		else if (this.mode == SELECT_INVOICE) {
			// Only the two single-invoice modes execute with true; the user-invoice list passes
			// false.
			hasResultSetRef = true;
			proc = globalPool.getRemoteProcedure(procedureNames[mode], 3, null);
			proc.setParamValue(0, (short) 0);
			proc.setParamValue(1, this.invoiceId);
			proc.setParamValue(2, userCode);
		}
		else if (this.mode == SELECT_INVOICE_ITEM) {
			hasResultSetRef = true;
			proc = globalPool.getRemoteProcedure(procedureNames[mode], 3, null);
			proc.setParamValue(0, (short) 0);
			proc.setParamValue(1, this.invoiceId);
			proc.setParamValue(2, userCode);
		}

		// A mode other than 0, 1 or 2 builds no procedure and yields null.
		if (proc == null) {
			return null;
		}
		// On failure the procedure is logged and closed here. On success it is returned still
		// open, so the caller reads rows from it and must close it.
		if (proc.executeQuery(hasResultSetRef) != 0) {
			UVCLogger.log(null, "getRemoteResultSet failed for: "+proc.toString(), false);
			proc.close();
			return null;
		}
		
		return proc;
	}

	public ResultSetInterface fetchResultSet() {
		// Each call runs the query again instead of reusing an earlier result.
		return openResultSet();
	}

	
	/**
	 * Save an invoice together with its lines.
	 * 
	 * @return true on success; when inserting, the invoice's code and number are filled in
	 */
	public static boolean saveInvoice(GlobalPoolInterface pool, Invoice invoice, InvoiceLines lines, boolean updateCachedObject, boolean showWarnings) {

		boolean retval = false;

		// One flag slot, then the invoice fields, then the line fields. For example, with 20
		// invoice fields and 5 line fields there are 26 parameters: invoice fields at 1–20 and
		// line fields at 21–25.
		RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_Invoice_Trx_800",
				1
				 + invoice.getNumFields()  
				 + lines.getNumFields(),
				null);

		if (showWarnings == false) {
			proc.setShowWarningMessage(false);
		}

		// Flag 0 asks for the saved row back through executeQuery below; flag 1 goes through
		// executeSql and reads nothing back.
		if (updateCachedObject) {
			proc.setParamValue(0, (short) 0);
		} else {
			proc.setParamValue(0, (short) 1);
		}
		
		invoice.setParamValues(proc, 1);
		lines.setParamValues(proc, 1 + invoice.getNumFields());

		if (updateCachedObject) {

			if (proc.executeQuery(true) == 0) {
				if (proc.moveNext()) {

						// A read error is only logged, and code and invoiceNumber keep their
						// previous values.
						try {
							invoice.code = proc.getLong(0);
							invoice.invoiceNumber = proc.getString(1);
						} catch (Throwable e) {
							UVCLogger.log(e, null, true);
						}
						
				}
				// After a successful call, success is judged by a non-zero code.
				retval = invoice.code != 0;
			}
		} else {
			// This path never updates invoice.code or invoiceNumber; success depends only on the
			// status being 0.
			if (proc.executeSql(2) == 0) {
				retval = true;
			}
		}
		proc.close();
		
		if (retval) {
			// Invalidation uses the invoice owner's code, not a separately passed user.
			markTablesDirty(pool, invoice.userCode);
		}
		return retval;
	}

			
	/**
	 * Restore (undelete) an invoice: flag 10 of GV_DeleteUndeleteInvoice_800.
	 * 
	 * @return true on success
	 */
	public static boolean setInvoiceDeleted(GlobalPoolInterface pool, int invoiceCode, int userCode, boolean warnOnFail) {

		boolean retval = false;
		RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_DeleteUndeleteInvoice_800", 3, null);

		if (warnOnFail == false) {
			proc.setShowWarningMessage(false);
		}

		proc.setParamValue(0, (short) 10); 
		proc.setParamValue(1, invoiceCode);
		proc.setParamValue(2, userCode);
		
		if (proc.executeSql(2) == 0) {
			retval = true;
		}

		proc.close();
		
		if (retval) {
			markTablesDirty(pool, userCode);
		}
		return retval;
	}

	/**
	 * Mark an invoice as deleted: status is the flag of GV_DeleteUndeleteInvoice_800, where any
	 * value but 10 (restore) deletes.
	 * 
	 * @return true on success
	 */
	public static boolean updateInvoiceStatus(GlobalPoolInterface pool, int status, int invoiceCode, int userCode, boolean warnOnFail) {

		boolean retval = false;
		RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_DeleteUndeleteInvoice_800", 3, null);

		if (warnOnFail == false) {
			proc.setShowWarningMessage(false);
		}

		// The int is narrowed to short, so values outside the short range wrap.
		proc.setParamValue(0, (short) status); 
		proc.setParamValue(1, invoiceCode);
		proc.setParamValue(2, userCode);
		
		
		if (proc.executeSql(2) == 0) {
			retval = true;
		}

		proc.close();
		
		if (retval) {
			markTablesDirty(pool, userCode);
		}
		return retval;
	}

	/**
	 * Reuses one procedure for every row. It skips rows whose value is null or whose invoice code
	 * is 0, and returns true if at least one update succeeded. inPlaceValues must be at least as
	 * long as invoices.
	 */
	public static boolean updateInPlaceNames(GlobalPoolInterface pool, int fieldCode, 
			Invoice[] invoices, String[] inPlaceValues, boolean showWarnings) {

		boolean retval = false;

		RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_UpdateInPlaceName_550", 5, null);

		if (showWarnings == false) {
			proc.setShowWarningMessage(false);
		}

		for (int r = 0; r < invoices.length; r++) {
			if (inPlaceValues[r] != null) {
				if (invoices[r].code != 0) {
					
					proc.setParamValue(0, (short) fieldCode);
					proc.setParamValue(1, invoices[r].code);
					proc.setParamValue(2, inPlaceValues[r]);
					proc.setParamValue(3, invoices[r].userCode);
					proc.setParamValue(4, 0);
					if (proc.executeSql(2) == 0) {
						// Only the local object's timestamp is set to now; nothing is re-read from
						// the server.
						invoices[r].lastModifiedDate = Calendar.getInstance().getTime();
						retval = true;
					}
				}
			}
		}
		proc.close();
		
		// Invalidates for the first invoice's user only. For an empty array retval is false, so
		// invoices[0] is never read.
		if (retval && invoices[0] != null) {
			markTablesDirty(pool, invoices[0].userCode);
		}
		return retval;
	}
	
    @Override
    public String toString() {
        // Names the procedure for the current mode, which makes log lines identify the query.
        return procedureNames[mode];
    }

}

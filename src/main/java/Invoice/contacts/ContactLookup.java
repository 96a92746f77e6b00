/*
 * Looks up one contact by code and permission through a remote procedure and, when a row comes
 * back, fills this record from it. The result is whatever the inherited readFromResultSet returns.
 */
package Invoice.contacts;

import data.model.ApplicationRecord;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;

class ContactLookup extends ApplicationRecord {

	ContactLookup(AbstractApplication app) {
		super(app);
	}

	boolean findContact(int contactCode, int contactPermission) {

		boolean retval = false;
		RemoteProcedureInterface proc = application.getGlobalPool().getRemoteProcedure(
				"GV_SelectContact_320", 2, null);
		proc.setParamValue(0, contactCode);
		proc.setParamValue(1, contactPermission);
		// A non-zero status means the query failed, so false is returned; the procedure is still
		// closed below either way.
		if (proc.executeQuery(true) == 0) {
			if (proc.moveNext()) {
				retval = readFromResultSet(proc, 1);
			}
		}
		proc.close();
		return retval;
	}
	
}

package Invoice;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.WindowInterface;
import com.uvc.ui.SwingTask;

import java.util.ArrayList;

import Invoice.queries.InvoiceQueries;

class InvoiceDeleteTask implements SwingTask
{
    final int action;
    final InvoiceDeleteEdit owner;
    boolean notifyUser;
    
    InvoiceDeleteTask(final InvoiceDeleteEdit owner, final int action) {
        this.owner = owner;
        this.action = action;
        this.notifyUser = false;
    }
    
    @Override
    public void run() {
        // Action 1 deletes and 2 restores. Any other value does nothing here, and only resets the
        // cursor in runSwingUpdate.
        if (this.action == 1) {
            final Invoice[] invoices = this.owner.invoices;
            for (int length = invoices.length, i = 0; i < length; ++i) {
                final Invoice invoice = invoices[i];
                if (invoice != null && InvoiceQueries.updateInvoiceStatus(this.owner.mainPanel.pool, invoice.tableRef, invoice.code, invoice.userCode, true)) {
                    this.owner.changed = true;
                    // A pending entry is queued for every invoice with the 0x1000 flag, and
                    // notifyUser is set when any was.
                    if ((invoice.bitFlags & 0x1000) > 0) {
                        this.notifyUser = true;
                        this.owner.mainPanel.userPreferences.addPending(35, invoice.code);
                    }
                    // Inventory moves as for a status change from the invoice's status to 0. The
                    // restore branch runs the reverse, from 0 to the status.
                    if (InvoiceMainPanel.isLineItemTypeMatch(invoice.status, 0, false)) {
                        final ArrayList loadLineItems = this.owner.mainPanel.loadLineItems(invoice);
                        final ArrayList computeInventoryDiff = this.owner.mainPanel.computeInventoryDiff(loadLineItems, loadLineItems, invoice.status, 0, false);
                        if (!computeInventoryDiff.isEmpty()) {
                            this.owner.mainPanel.updateProductsInventory(computeInventoryDiff);
                        }
                    }
                }
            }
            if (this.owner.changed) {
                // Several invoices are reported as one change with code 0 for the current user; a
                // single invoice is reported by its own code and user code.
                if (this.owner.invoices.length > 1) {
                    this.owner.mainPanel.notifyRecordChanged(11, 0, this.owner.mainPanel.currentUser.getUserCode());
                }
                else {
                    this.owner.mainPanel.notifyRecordChanged(11, this.owner.invoices[0].code, this.owner.invoices[0].userCode);
                }
            }
        }
        else if (this.action == 2) {
            final Invoice[] invoices2 = this.owner.invoices;
            for (int length2 = invoices2.length, j = 0; j < length2; ++j) {
                final Invoice invoice2 = invoices2[j];
                if (invoice2 != null && InvoiceQueries.setInvoiceDeleted(this.owner.mainPanel.pool, invoice2.code, invoice2.userCode, true)) {
                    this.owner.changed = true;
                    if (InvoiceMainPanel.isLineItemTypeMatch(0, invoice2.status, false)) {
                        final ArrayList loadLineItems2 = this.owner.mainPanel.loadLineItems(invoice2);
                        final ArrayList computeInventoryDiff2 = this.owner.mainPanel.computeInventoryDiff(loadLineItems2, loadLineItems2, 0, invoice2.status, false);
                        if (!computeInventoryDiff2.isEmpty()) {
                            this.owner.mainPanel.updateProductsInventory(computeInventoryDiff2);
                        }
                    }
                }
            }
            // The restore branch reports a change even when nothing was restored.
            this.owner.mainPanel.notifyRecordChanged(11, 0, this.owner.mainPanel.currentUser.getUserCode());
        }
    }
    
    @Override
    public void runSwingUpdate() {
        // Unless a record actually changed, only the cursor reset below runs.
        if (this.owner.changed) {
            if (this.action == 2) {
                final Invoice[] invoices = this.owner.invoices;
                for (int length = invoices.length, i = 0; i < length; ++i) {
                    final Invoice invoice = invoices[i];
                    if (invoice != null) {
                        this.owner.mainPanel.afterRecordChange(invoice, true, false);
                    }
                }
                this.owner.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            }
            else if (this.action == 1) {
                final Invoice[] invoices2 = this.owner.invoices;
                for (int length2 = invoices2.length, j = 0; j < length2; ++j) {
                    final Invoice invoice2 = invoices2[j];
                    if (invoice2 != null) {
                        // For each deleted invoice, state is saved first and then any open window
                        // for it is closed.
                        this.owner.mainPanel.saveRecordState(invoice2);
                        final WindowInterface openWindow = this.owner.mainPanel.findOpenWindow(invoice2);
                        if (openWindow != null) {
                            openWindow.doClose(false);
                        }
                    }
                }
                // Only a delete that changed something becomes undoable.
                this.owner.mainPanel.moduleContext.getUndoManager().addEdit(this.owner);
                if (this.notifyUser) {
                    // Pending notifications are committed under the first invoice's user code.
                    this.owner.mainPanel.userPreferences.commitPending(35, this.owner.invoices[0].userCode, false, true);
                }
                this.owner.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            }
            if (this.owner.onDone != null) {
                this.owner.onDone.run();
            }
        }
        // The cursor is cleared on every path, undoing the wait cursor set in runAction.
        this.owner.mainPanel.setCursor(null);
    }
}

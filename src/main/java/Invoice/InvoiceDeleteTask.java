/*
 * Carries out the database and panel work for an InvoiceDeleteEdit. run marks each non-null
 * invoice deleted or restored, adjusts product inventory from its line items, and reports the
 * record change. It records success in the owner's shared changed flag and, for deletes, in
 * notifyUser. runSwingUpdate acts only when changed is set: restores refresh each record, while
 * deletes save record state, close open windows, add the owner to the undo manager and commit
 * queued notifications. The owner's onDone callback runs last if present, and the panel cursor is
 * reset in every case.
 */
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
    /**
     * Set in run when a deleted invoice carries NOTIFY_ON_DELETE_FLAG; runSwingUpdate then commits
     * the pending entries queued under the same key 35.
     */
    boolean notifyUser;
    
    InvoiceDeleteTask(final InvoiceDeleteEdit owner, final int action) {
        this.owner = owner;
        this.action = action;
        this.notifyUser = false;
    }
    
    @Override
    public void run() {
        // Any action but delete and restore does nothing here, and only resets the cursor in
        // runSwingUpdate.
        if (this.action == InvoiceDeleteEdit.ACTION_DELETE) {
            for (final Invoice invoice : this.owner.invoices) {
                if (invoice != null && InvoiceQueries.updateInvoiceStatus(this.owner.mainPanel.pool, invoice.tableRef, invoice.code, invoice.userCode, true)) {
                    this.owner.changed = true;
                    // A pending entry is queued for every invoice with the notify flag, and
                    // notifyUser is set when any was.
                    if ((invoice.bitFlags & Invoice.NOTIFY_ON_DELETE_FLAG) > 0) {
                        this.notifyUser = true;
                        this.owner.mainPanel.userPreferences.addPending(35, invoice.code);
                    }
                    // Inventory moves from the invoice's status to 0 because the same line items
                    // are passed as both old and new lists, so only the status change drives the
                    // difference; an empty difference skips the product update.
                    if (InvoiceMainPanel.isLineItemTypeMatch(invoice.status, 0, false)) {
                        final ArrayList lineItems = this.owner.mainPanel.loadLineItems(invoice);
                        final ArrayList inventoryDiff = this.owner.mainPanel.computeInventoryDiff(lineItems, lineItems, invoice.status, 0, false);
                        if (!inventoryDiff.isEmpty()) {
                            this.owner.mainPanel.updateProductsInventory(inventoryDiff);
                        }
                    }
                }
            }
            if (this.owner.changed) {
                // With several invoices the change is reported with code 0 under the current user.
                // With one, changed can only be true if invoices[0] was non-null, so its own code
                // and user are used.
                if (this.owner.invoices.length > 1) {
                    this.owner.mainPanel.notifyRecordChanged(11, 0, this.owner.mainPanel.currentUser.getUserCode());
                }
                else {
                    this.owner.mainPanel.notifyRecordChanged(11, this.owner.invoices[0].code, this.owner.invoices[0].userCode);
                }
            }
        }
        else if (this.action == InvoiceDeleteEdit.ACTION_RESTORE) {
            for (final Invoice invoice : this.owner.invoices) {
                if (invoice != null && InvoiceQueries.setInvoiceDeleted(this.owner.mainPanel.pool, invoice.code, invoice.userCode, true)) {
                    this.owner.changed = true;
                    // Mirrors the delete step with the status order swapped, moving inventory from
                    // 0 back to the invoice's status.
                    if (InvoiceMainPanel.isLineItemTypeMatch(0, invoice.status, false)) {
                        final ArrayList lineItems = this.owner.mainPanel.loadLineItems(invoice);
                        final ArrayList inventoryDiff = this.owner.mainPanel.computeInventoryDiff(lineItems, lineItems, 0, invoice.status, false);
                        if (!inventoryDiff.isEmpty()) {
                            this.owner.mainPanel.updateProductsInventory(inventoryDiff);
                        }
                    }
                }
            }
            // Unlike the delete branch, this notification is sent even when no restore succeeded.
            this.owner.mainPanel.notifyRecordChanged(11, 0, this.owner.mainPanel.currentUser.getUserCode());
        }
    }
    
    @Override
    public void runSwingUpdate() {
        if (this.owner.changed) {
            if (this.action == InvoiceDeleteEdit.ACTION_RESTORE) {
                for (final Invoice invoice : this.owner.invoices) {
                    if (invoice != null) {
                        this.owner.mainPanel.afterRecordChange(invoice, true, false);
                    }
                }
                this.owner.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            }
            else if (this.action == InvoiceDeleteEdit.ACTION_DELETE) {
                for (final Invoice invoice : this.owner.invoices) {
                    if (invoice != null) {
                        this.owner.mainPanel.saveRecordState(invoice);
                        final WindowInterface openWindow = this.owner.mainPanel.findOpenWindow(invoice);
                        if (openWindow != null) {
                            openWindow.doClose(false);
                        }
                    }
                }
                // Only a delete registers the owner with the undo manager; restores started by
                // undo add no new edit.
                this.owner.mainPanel.moduleContext.getUndoManager().addEdit(this.owner);
                if (this.notifyUser) {
                    // Pending entries are committed under the first invoice's user code, even when
                    // several invoices were deleted.
                    this.owner.mainPanel.userPreferences.commitPending(35, this.owner.invoices[0].userCode, false, true);
                }
                this.owner.mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            }
            if (this.owner.onDone != null) {
                this.owner.onDone.run();
            }
        }
        // Runs whether or not anything changed, clearing the wait cursor set in runAction.
        this.owner.mainPanel.setCursor(null);
    }
}

/*
 * Saves an invoice with its items, plug-in panels and link in the background, then updates the
 * dialog on the Swing thread. run checks space for a new invoice, stores the record and, only if
 * that succeeds, the rest, setting the listener's saved flag. runSwingUpdate hides the overlay,
 * then either shows an error or closes or refreshes the dialog and resets its new and dirty state.
 */
package Invoice;

import Invoice.queries.InvoiceQueries;

import com.uvc.data.ModuleItemData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.MessageBox;

import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import modules.links.LinkQuery;

class SaveTask implements BackgroundTask
{
  final SaveButtonListener listener;
  final JComponent overlay;
  final int mode;
  private boolean showError;
  private String errorMessage;
  
  SaveTask(SaveButtonListener listener, JComponent overlay, int mode)
  {
    this.listener = listener;
    this.overlay = overlay;
    this.mode = mode;
    this.showError = true;
    this.errorMessage = null;
  }
  
  @Override
  public void run()
  {
    // A new invoice needs free space for the owner. Without it the save stops with a warning, or
    // with the generic failure message when disconnected, because errorMessage then stays null.
    if ((this.listener.owner.isNewInvoice) && (!this.listener.owner.application.getUserPreferenceData().checkAvailableSpace(11, this.listener.owner.invoiceRecord.userCode, false, false)))
    {
      if (!this.listener.owner.globalPool.isDisconnected()) {
        this.errorMessage = this.listener.owner.mainBundle.getString("AccountMaintenaceAvailableResourceWarning");
      }
      // busyIndicator is signalled on this early exit as well as at the end of run.
      this.listener.busyIndicator.signal();
      return;
    }
    // The saving user is recorded as creator before the record is stored.
    this.listener.owner.invoiceRecord.createdUserCode = this.listener.owner.globalPool.getUserIDCode();
    if ((this.listener.owner.linkedItem != null) && (this.listener.owner.linkedItem.type == 100))
    {
      // OR keeps every other flag bit; only an invoice linked to an item of type 100 gets this
      // bit, set before the record is stored.
      this.listener.owner.invoiceRecord.bitFlags |= Invoice.LINKED_TYPE_100_FLAG;
    }
    if (InvoiceQueries.saveInvoice(this.listener.owner.globalPool, this.listener.owner.invoiceRecord, this.listener.owner.invoiceLines, this.listener.owner.isNewInvoice, false))
    {
      boolean firstTime = true;
      // Items, plug-in panels and the link are written only after storeInvoice succeeds and use
      // invoiceRecord.code as it stands then. saved becomes true regardless of their results.
      this.listener.owner.itemsPanel.saveItems(this.listener.owner.invoiceRecord.code, this.listener.owner.invoiceRecord.userCode);
      Iterator i = Arrays.asList(this.listener.owner.pluggablePanels).iterator();
      while (i.hasNext())
      {
        PluggablePanelInterface ppi = (PluggablePanelInterface)i.next();
        if (ppi != null) {
          ppi.doOk(true);
        }
      }
      if (this.listener.owner.linkedItem != null)
      {
        // The link is pointed at invoiceRecord's code and owner as they stand after the record is
        // saved.
        this.listener.owner.linkedItem.invoiceId = this.listener.owner.invoiceRecord.code;
        this.listener.owner.linkedItem.invoiceUserCode = this.listener.owner.invoiceRecord.userCode;
        LinkQuery.saveLink(this.listener.owner.globalPool, 0, this.listener.owner.linkedItem);
      }
      this.listener.saved = true;
    }
    this.listener.busyIndicator.signal();
  }
  
  @Override
  public void runSwingUpdate()
  {
    this.overlay.setVisible(false);
    if (!this.listener.saved)
    {
      if (this.showError)
      {
        if (this.errorMessage == null) {
          this.errorMessage = this.listener.owner.mainBundle.getString("Add/Update_Failed");
        }
        MessageBox.show(this.listener.owner, this.errorMessage, this.listener.owner.mainBundle.getString("Error"), JOptionPane.ERROR_MESSAGE, true);
      }
      return;
    }
    // Mode 1 closes the dialog; otherwise the dialog stays open, and a new invoice shows the
    // number it was assigned.
    if (this.mode == 1) {
      this.listener.owner.parentInterface.doClose(false);
    } else if (this.listener.owner.isNewInvoice) {
      this.listener.owner.invoiceNumberField.setText(this.listener.owner.invoiceRecord.invoiceNumber);
    }
    if (this.listener.owner.saveRunnable != null)
    {
      this.listener.owner.saveRunnable.setSavedModuleItemData(new ModuleItemData(this.listener.owner.invoiceRecord.userCode, this.listener.owner.invoiceRecord.userCode, 0, this.listener.owner.invoiceRecord.code, 0), this.listener.owner.invoiceRecord);
      
      this.listener.owner.saveRunnable.run();
    }
    // afterRecordChange receives isNewInvoice before it is reset below, so it gets the value from
    // before the save.
    this.listener.owner.mainPanel.afterRecordChange(this.listener.owner.invoiceRecord, this.listener.owner.isNewInvoice, true);
    
    // Once saved, the invoice is treated as existing and clean, and its current status becomes the
    // baseline.
    this.listener.owner.isNewInvoice = false;
    this.listener.owner.updateButtonStates();
    this.listener.owner.dirty = false;
    this.listener.owner.initialStatus = this.listener.owner.invoiceRecord.status;
  }
}

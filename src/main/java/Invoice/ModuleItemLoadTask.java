/*
 * Finds the item an invoice is linked to and asks the module handlers to open it. For a new
 * invoice, run builds the key directly from linkedItem; for an existing one, it reads the first
 * stored link. runSwingUpdate then restores the cursor and offers the key to the handlers for its
 * type.
 */
package Invoice;

import com.uvc.data.ModuleItemData;
import com.uvc.database.ResultSetInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.utils.UVCLogger;

import Invoice.ModuleItemKey;
import modules.links.LinkQuery;

class ModuleItemLoadTask implements BackgroundTask
{
  final InvoiceDetailPanel detailPanel;
  private ModuleItemKey moduleItem;
  
  ModuleItemLoadTask(InvoiceDetailPanel detailPanel)
  {
    this.detailPanel = detailPanel;
  }
  
  @Override
  public void run()
  {
    if (this.detailPanel.isNewInvoice)
    {
      // A new invoice builds the key from linkedItem without a query, so linkedItem must be
      // non-null here.
      this.moduleItem = new ModuleItemKey(0, 0, 35, 0, this.detailPanel.linkedItem.type, this.detailPanel.linkedItem.code, this.detailPanel.invoiceRecord.userCode, this.detailPanel.linkedItem.group, this.detailPanel.linkedItem.index);
    }
    else
    {
      // The owner's links are loaded before the link query runs.
      LinkQuery.loadLinks(this.detailPanel.globalPool, this.detailPanel.invoiceRecord.userCode);
      
      ResultSetInterface rsi = new LinkQuery(0, 1, 35, this.detailPanel.invoiceRecord.code, this.detailPanel.invoiceRecord.userCode, this.detailPanel.application).execute();
      if (rsi != null)
      {
        // Only the first link row is used. A read error is logged and leaves moduleItem null, so
        // nothing is opened.
        if (rsi.moveNext()) {
          try
          {
            int linkId = rsi.getLong(0);
            short itemType = rsi.getShort(1);
            int itemCode = rsi.getLong(2);
            short linkFlags = rsi.getShort(3);
            int group = rsi.getLong(4);
            int index = rsi.getLong(5);
            
            this.moduleItem = new ModuleItemKey(linkId, linkFlags, 35, this.detailPanel.invoiceRecord.code, itemType, itemCode, this.detailPanel.invoiceRecord.userCode, group, index);
          }
          catch (Throwable e)
          {
            UVCLogger.log(e, null, true);
          }
        }
        // The result set is closed whether or not a row was found.
        rsi.close();
      }
    }
  }
  
  @Override
  public void runSwingUpdate()
  {
    this.detailPanel.setCursor(null);
    if (this.moduleItem != null)
    {
      ModuleItemHandlerInterface[] handlers = this.detailPanel.application.getModuleItemHandlers(this.moduleItem.type);
      // Handlers are tried in order, and the first one that reports it opened the item ends the
      // loop.
      for (ModuleItemHandlerInterface handler : handlers)
      {
        if (handler.openItem(new ModuleItemData(this.moduleItem.invoiceUserCode, this.moduleItem.invoiceUserCode, this.moduleItem.group, this.moduleItem.code, this.moduleItem.index), false, null)) {
          break;
        }
      }
    }
  }
}

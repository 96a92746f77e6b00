/*
 * Updates one field on a set of invoices as an undoable edit. run writes through
 * InvoiceQueries.updateInPlaceNames and, only when that reports success, copies each new value
 * into the in-memory Invoice and keeps the previous value. For a status change it also adjusts
 * product inventory and collects exceeded-quantity warnings. runSwingUpdate then registers the
 * edit, pushes the values to open detail windows, calls notifyRecordChanged, rebuilds or refreshes
 * the tree and shows any warnings. Field codes 80, 81, 83, 84 and 85 are handled.
 */
package Invoice;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.MessagePane;
import com.uvc.services.WindowInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;

import Invoice.queries.InvoiceQueries;

/** 
 Update Selected Records
 **/
class InvoiceLineUpdateEdit extends AbstractUndoableEdit implements BackgroundTask
  {
  /**
   * Applies one field's new values to several invoices: the database write runs in the background,
   * then the screen refresh runs on the Swing thread. Undo re-runs it with the captured old
   * values, redo with the new values again.
   */
  final InvoiceMainPanel panel;
  /**
   * items and values are parallel: values[i] is the new text for items[i], and a null entry leaves
   * that invoice untouched in every later step.
   */
  private final Invoice[] items;
  private final String[] values;
  private final int fieldCode;
  private final boolean registerUndo;
  private StringBuilder warnings=new StringBuilder();
  /**
   * Filled by run only after a successful write. undo passes it as the new values, so invoices
   * skipped here (null values) are skipped again.
   */
  private String[] oldValues;
  boolean applied=false;

  InvoiceLineUpdateEdit(final InvoiceMainPanel panel,
                        final Invoice[] items,
		        final String[] values,
		        final int fieldCode,
		        final boolean registerUndo)
    {
    super();
    this.panel=panel;
    this.items=items;
    this.values=values;
    this.fieldCode=fieldCode;
    this.registerUndo=registerUndo;
    // The wait cursor set here is cleared at the end of runSwingUpdate, whether or not the write
    // succeeded.
    panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

  public void run()
    {
    applied=InvoiceQueries.updateInPlaceNames(panel.pool,fieldCode,items,values,true);
    if(applied)
      {
      oldValues=new String[values.length];
      // Loops over items.length, so values must be at least as long as items.
      for(int i=0;i<items.length;i++)
        {
        if(values[i]!=null)
          {
          if(fieldCode==80) // description
            {
            oldValues[i]=items[i].description;
            items[i].description=values[i];
            panel.treeModel.updateNode(items[i]);
            }
          else if(fieldCode==81) // status
            {
            // The old status is kept because isLineItemTypeMatch compares it with the new one.
            // Only when they match are the line items reloaded, their inventory difference
            // computed, any exceeded items added to warnings and the inventory updated.
            int oldStatus=items[i].status;
            oldValues[i]=Integer.toString(items[i].status);
            // Status values must be numeric strings: Integer.parseInt throws for anything else,
            // and the result is narrowed to short.
            items[i].status=(short)Integer.parseInt(values[i]);
            if(InvoiceMainPanel.isLineItemTypeMatch(oldStatus,items[i].status,false))
              {
              ArrayList currentItems=panel.loadLineItems(items[i]);
              ArrayList diffItems=panel.computeInventoryDiff(currentItems,currentItems,oldStatus,items[i].status,false);
              if(!diffItems.isEmpty())
                {
                // Warn if exceeded:
                List exceededItems=panel.fetchInventoryForItems(diffItems);
                for(Iterator j=exceededItems.iterator();j.hasNext();)
                  {
                  InventoryItemRef item=(InventoryItemRef)j.next();
                  if(warnings.length()>0)
                    warnings.append("<br>");
                  warnings.append(item.name).append(": <b>").append(item.quantity).append("</b>");
                  }
		// Apply updates:
                panel.updateProductsInventory(diffItems);
                }
              }
            }
          else if(fieldCode==83) // category links
            {
            oldValues[i]=items[i].categoryLinks;
            items[i].categoryLinks=values[i];
            }
          else if(fieldCode==84) // notes
            {
            oldValues[i]=items[i].notes;
            items[i].notes=values[i];
            }
          else if(fieldCode==85) // invoice color
            {
            oldValues[i]=Integer.toString(items[i].invoiceColor);
            // Non-numeric colour text becomes 0; InvoiceTreeNode uses this number as an index into
            // its eight-entry colour table.
            items[i].invoiceColor=NumberUtils.parseInt(values[i],0);
            panel.treeModel.updateNode(items[i]); // set colors
            }
          }
	}
      }
    }


  public void runSwingUpdate()
    {
    // An edit still open in the table is cancelled, not committed, before the rows are refreshed.
    if(panel.invoiceTable.isEditing())
      panel.invoiceTable.getCellEditor().cancelCellEditing();
    if(applied)
      {
      // Only the first run registers. The edits that undo and redo start are built with
      // registerUndo false, so they never add themselves again.
      if(registerUndo)
        panel.moduleContext.getUndoManager().addEdit(this);
      for(int i=0;i<items.length;i++)
        {
        if(values[i]!=null)
          {
	  Invoice invoice= items[i];
          // update open screens:
          WindowInterface openWindow = panel.findOpenWindow(invoice);
          if(openWindow!=null)
            {
            InvoiceDetailPanel openPanel=(InvoiceDetailPanel)openWindow.getDetailPanel();
            openPanel.applyRemoteAction(fieldCode,values[i]);
            }
          panel.afterRecordChange(invoice,false,false);
          }
	}

      // For one invoice the notification carries its code and owner; for several it carries code 0
      // and the current user.
      if(items.length!=1)
        panel.notifyRecordChanged(11,0,
                              panel.currentUser.getUserCode());
      else
        panel.notifyRecordChanged(11,items[0].code,
                              items[0].userCode);

      // Codes 80, 81, 84 and 85 rebuild the tree and reselect a row; 83 and any other code take a
      // normal refresh instead.
      if(fieldCode==85 ||
         fieldCode==80 ||
         fieldCode==81 ||
         fieldCode==84)
        {
        // rebuild the tree for fields shown in it:
        Invoice activeItem=panel.getSelectedRecord();
        if(activeItem==null) // if not current, pick first.
          activeItem=items[0];
        // Collapse state is saved before the root structure-changed event and restored after it,
        // so expanded folders stay expanded.
        panel.saveCollapseState();
        panel.treeModel.fireTreeStructureChanged(panel.treeModel,
                                   new Object[] {panel.treeModel.getRoot()},null,null);
        panel.restoreCollapseState();
        InvoiceTreeNode node=panel.treeModel.findNode(activeItem,panel.treeModel.getRootNode());
        panel.invoiceTable.selectRow(panel.treeModel.findRow(node,0));
        }
      else
        panel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL,null);
      panel.updateToolbarEnabled();
      panel.onSelectionRecord(panel.selectedRecord);
      if(warnings.length()>0)
        {
        // Display message:
        String infoMsg=LocaleUtils.getString("Resources/Invoice/LocaleInfo","InventoryExceededWarning");
        infoMsg=StringUtils.replace(infoMsg,"%1",warnings.toString());
        MessagePane.showMessage(MessagePane.getFrameForComponent(panel),
                                    infoMsg,
                                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Info"),
                                    JOptionPane.WARNING_MESSAGE,true);
        }
      }

    panel.setCursor(null);
    }

  public void undo()
    {
    super.undo();
    // Undo runs a new background edit with oldValues as its values, so it goes through the same
    // write, in-memory update and refresh path.
    panel.moduleContext.getThreadPool().invokeInBackground(
                 new InvoiceLineUpdateEdit(panel,
		                           items,
					   oldValues,
					   fieldCode,
					   false));
    }

  public void redo()
    {
    super.redo();
    // Runs a fresh edit with the values again. That edit does not register itself.
    panel.moduleContext.getThreadPool().invokeInBackground(
                 new InvoiceLineUpdateEdit(panel,
		                           items,
					   values,
					   fieldCode,
					   false));
    }

  public String getPresentationName()
    {
    String nameStr="";
    if(items!=null && items[0]!=null)
      nameStr="\""+items[0].description+"\"";
    String desc=LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Update")+" "+nameStr;
    // Long names are cut to 50 characters plus "...": a 60-character text becomes 53 characters.
    if(desc.length()>50)
      desc=desc.substring(0,50)+"...";
    return desc;
    }
  }

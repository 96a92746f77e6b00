/*
 * Reloads the invoice list in two steps. run queries the tree model with this task's filter values
 * and the panel's view and search settings, and runSwingUpdate then rebuilds the tree from the
 * stored result, so run must come first. The constructor captures the filter and the invoices
 * selected before the reload, and after the rebuild those invoices are looked up again and
 * reselected. runSwingUpdate also re-sorts, restores collapse state, refreshes the toolbar and
 * status label, and clears the table cursor.
 */
package Invoice;

import com.uvc.ui.SwingTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

class InvoiceListLoadTask implements SwingTask
{
    final int filterType;
    final int ownerCode;
    final Date fromDate;
    final Date toDate;
    final String searchText;
    final Invoice[] selectedInvoices;
    final InvoiceMainPanel mainPanel;
    /**
     * Null until run stores the query result. While it is null, runSwingUpdate clears the tree and
     * adds nothing.
     */
    private ArrayList loadedInvoices;
    final InventoryItemRef filterNode;
    
    InvoiceListLoadTask(final InvoiceMainPanel mainPanel, final InventoryItemRef filterNode, final int filterType, final int ownerCode, final Date fromDate, final Date toDate, final String searchText, final Invoice[] selectedInvoices) {
        this.mainPanel = mainPanel;
        this.filterNode = filterNode;
        this.filterType = filterType;
        this.ownerCode = ownerCode;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.searchText = searchText;
        this.selectedInvoices = selectedInvoices;
        this.loadedInvoices = null;
    }
    
    @Override
    public void run() {
        final StringBuilder idList = new StringBuilder();
        // The id list is the filter node's id followed by the ids of the groups that hold it, for
        // example "7,12,15". With no filter node it stays empty.
        if (this.filterNode != null) {
            idList.append(this.filterNode.id);
            final Iterator iterator = this.mainPanel.getGroupsForProduct(this.filterNode.id).iterator();
            while (iterator.hasNext()) {
                idList.append(',').append(((InventoryItemRef)iterator.next()).id);
            }
        }
        // filterType is passed as the load mode. This task's searchText fills the prefix slot, and
        // the panel's searchText fills the search slot.
        this.loadedInvoices = this.mainPanel.treeModel.loadInvoices(this.filterType, this.mainPanel.viewFilter - 2, this.ownerCode, this.fromDate, this.toDate, "", this.searchText, idList.toString(), this.mainPanel.searchText);
    }
    
    @Override
    public void runSwingUpdate() {
        // Order matters. Nodes are added and sorted before the structure event fires, and collapse
        // state and selection are restored only afterwards, so both find the new nodes.
        this.mainPanel.treeModel.getRootNode().getChildren().clear();
        // Runs after the old nodes are cleared. Its second argument is true unless groupByIndex is
        // 2.
        this.mainPanel.invoiceTable.resetView(true, this.mainPanel.groupByIndex != 2);
        if (this.loadedInvoices != null) {
            this.mainPanel.treeModel.getRootNode().getChildren().addAll(this.loadedInvoices);
        }
        this.mainPanel.tableHeader.updateSortState();
        // A grouped view is sorted even with no sort column, by column 0 ascending.
        if (this.mainPanel.tableHeader.getSortColumn() != -1 || this.mainPanel.getViewType() > 0) {
            int column = 0;
            boolean ascending = true;
            // Groups sort ascending only when the panel's sort index is 0, whatever the column's
            // own direction is.
            final boolean groupsAscending = this.mainPanel.getSortIndex() == 0;
            if (this.mainPanel.tableHeader.getSortColumn() != -1) {
                column = this.mainPanel.tableHeader.getSortColumn();
                ascending = this.mainPanel.tableHeader.isSortAscending();
            }
            this.mainPanel.treeModel.sort(column, ascending, false, true, groupsAscending);
        }
        // Null child indices and children mark the whole tree below the root as changed, so the
        // view rebuilds every row.
        this.mainPanel.treeModel.fireTreeStructureChanged(this.mainPanel.treeModel, new Object[] { this.mainPanel.treeModel.getRoot() }, null, null);
        this.mainPanel.restoreCollapseState();
        this.mainPanel.invoiceTable.setCursor(null);
        // Invoices that are no longer loaded leave null entries in the selection array.
        final InvoiceTreeNode[] selectedNodes = new InvoiceTreeNode[this.selectedInvoices.length];
        for (int i = 0; i < this.selectedInvoices.length; ++i) {
            // Each lookup searches the new tree from the root for an invoice captured when the
            // task was built.
            selectedNodes[i] = this.mainPanel.treeModel.findNode(this.selectedInvoices[i], this.mainPanel.treeModel.getRootNode());
        }
        this.mainPanel.invoiceTable.selectNodes(selectedNodes);
        // The panel hears of the selected record only after the nodes are selected.
        this.mainPanel.onSelectionRecord(this.mainPanel.getSelectedRecord());
        this.mainPanel.updateToolbarEnabled();
        this.mainPanel.invoiceTable.setCursor(null);
        this.mainPanel.updateStatusLabel();
    }
}

/*
 * Supplies a tree-table of invoices with 14 fixed columns, a root GroupNode, and top-level
 * children that are either group nodes or InvoiceTreeNode rows. loadInvoices queries the database
 * and filters each row through the panel. It places each row under groups chosen by the panel's
 * view type, swaps the flat invoice list under a lock and returns the top-level nodes. getValueAt
 * turns each row into CellValue objects by column index, while setupEditors and setValueAt route
 * edits in columns 1, 2 and 5 back to the panel. Rows whose invoice code is 0 get blank cells, no
 * editing and a fixed sort key.
 */
package Invoice;

import com.uvc.SessionContext;
import com.uvc.data.CategoryData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.ArrayComboBoxModel;
import com.uvc.ui.EditorTextField;
import com.uvc.ui.TextEditSupport;
import com.uvc.ui.TextFieldCellEditor;
import com.uvc.ui.WideComboBox;
import com.uvc.ui.table.CellStyle;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.table.CheckableItem;
import com.uvc.ui.table.ColumnDef;
import com.uvc.ui.table.ComboItemRenderer;
import com.uvc.ui.tree.GroupNode;
import com.uvc.ui.tree.SortPlaceholder;
import com.uvc.ui.tree.TreeColumnType;
import com.uvc.ui.tree.TreeTableModelBase;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import graphics.ColorSquareIcon;
import resources.ResourceLoader;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import Invoice.queries.InvoiceQueries;

import javax.swing.DefaultCellEditor;

class InvoiceTreeModel extends TreeTableModelBase
{
    private final InvoiceMainPanel panel;
    private final SessionContext context;
    /**
     * Column indexes here must match the switch in getValueAt, the editable columns in
     * isCellEditable and the editor slots set in setupEditors; indexes at or past its length go to
     * the header's custom fields.
     */
    final ColumnDef[] columns;
    /**
     * Flat list of loaded invoices, replaced as a whole by loadInvoices under this object's lock;
     * an invoice shown under several groups appears here once.
     */
    private ArrayList invoices;
    private CellValue cellValue;
    private WideComboBox categoryCombo;
    private WideComboBox statusCombo;
    
    InvoiceTreeModel(final InvoiceMainPanel panel, final SessionContext context) {
        super(new GroupNode("Root", null));
        // The order fixes the column indexes: 0 number, 1 description, 2 status, 3 type, 4 date, 5
        // categories (no title text, header icon instead), 6 contacts, 7 currency, 8 payment
        // status, 9 shipping date, 10 tracking number, 11 tax, 12 shipping, 13 total.
        this.columns = new ColumnDef[] { new ColumnDef(null, "Invoice #", 50, 10, true), new ColumnDef("Resources/MainPackage/LocaleInfo", "Description", 150, 10, true), new ColumnDef("Resources/MainPackage/LocaleInfo", "Status", 50, 10, true), new ColumnDef("Resources/Invoice/LocaleInfo", "Invoice_Type", 50, 10, true), new ColumnDef("Resources/Invoice/LocaleInfo", "Invoice_Date", 50, 10, true), new ColumnDef("Resources/MainPackage/LocaleInfo", "", 50, true, 10, false, null, "Categories", "Categories", "Categories", -1), new ColumnDef("Resources/MainPackage/LocaleInfo", "Linked_Contacts", 50, 10, true), new ColumnDef(null, "Currency", 25, 10, true), new ColumnDef(null, "Payment Status", 25, 10, true), new ColumnDef(null, "Shipping Date", 50, 10, true), new ColumnDef(null, "Tracking #", 50, 10, true), new ColumnDef(null, "Tax", 50, 11, true), new ColumnDef(null, "Shipping", 50, 11, true), new ColumnDef(null, "Total", 50, 11, true) };
        this.panel = panel;
        this.context = context;
        this.invoices = new ArrayList();
        this.columns[5].headerIcon = new ColorSquareIcon(new Color(204, 204, 0), 14);
    }
    
    void setupEditors(final TextEditSupport editSupport) {
        this.categoryCombo = new WideComboBox();
        this.statusCombo = new WideComboBox();
        this.categoryCombo.setRenderer(new ComboItemRenderer(true, false));
        this.categoryCombo.setPopupWidth(350);
        final EditorTextField descriptionField = new EditorTextField(editSupport);
        final TextFieldCellEditor descriptionEditor = new TextFieldCellEditor(descriptionField);
        this.columns[1].editor = descriptionEditor;
        // The status combo lists InvoiceStatusText in array order, so its selected index is the
        // same number setValueAt compares with invoice.status.
        final ArrayComboBoxModel model = new ArrayComboBoxModel(ResourceLoader.getStringArray("InvoiceStatusText"), true);
        this.statusCombo.setModel(model);
        final DefaultCellEditor statusEditor = new DefaultCellEditor(this.statusCombo);
        this.columns[2].editor = statusEditor;
        final DefaultCellEditor categoryEditor = new DefaultCellEditor(this.categoryCombo);
        this.columns[5].editor = categoryEditor;
    }
    
    int getInvoiceCount() {
        return this.invoices.size();
    }
    
    /**
     * Copies under the same lock loadInvoices holds when swapping, so the caller gets the invoices
     * of one complete load.
     */
    synchronized ArrayList copyInvoices() {
        return new ArrayList(this.invoices);
    }
    
    public GroupNode getRootNode() {
        return (GroupNode)super.getRoot();
    }
    
    /**
     * Builds the path by recursing up to the root. depth counts the levels already passed and sizes
     * the array once the top is passed. For an invoice under a group under the root, calls with depth
     * = 0, 1 and 2 reach null with depth = 3, giving root at 0, group at 1 and invoice at 2. A null
     * start with depth = 0 returns null.
     */
    public Object[] getPathToRoot(final Object node, final int depth) {
        if (node == null) {
            if (depth == 0) {
                return null;
            }
        }
        else {
            // Invoice rows step up through getParentInfo and group nodes through getParentGroup;
            // any other node type fails the cast.
            final Object[] pathToRoot = this.getPathToRoot((node instanceof InvoiceTreeNode) ? ((InvoiceTreeNode)node).getParentInfo() : ((GroupNode)node).getParentGroup(), depth + 1);
            pathToRoot[pathToRoot.length - depth - 1] = node;
            return pathToRoot;
        }
        return new Object[depth];
    }
    
    /**
     * Depth-first search through nested groups that returns the first match; a null invoice
     * matches the row with code 0. Children that are not groups are cast to InvoiceTreeNode.
     */
    InvoiceTreeNode findNode(final Invoice invoice, final GroupNode group) {
        for (final Object o : group.getChildren()) {
            if (o instanceof GroupNode) {
                final InvoiceTreeNode node = this.findNode(invoice, (GroupNode)o);
                if (node == null) {
                    continue;
                }
                return node;
            }
            else {
                if ((invoice == null && ((InvoiceTreeNode)o).invoice.code == 0) || (invoice != null && ((InvoiceTreeNode)o).invoice.code == invoice.code)) {
                    return (InvoiceTreeNode)o;
                }
                continue;
            }
        }
        return null;
    }
    
    /**
     * Linear search by the group's toString, so rows sharing a name land in one group; a new group
     * is parented to the root and appended to the list the caller passed.
     */
    private GroupNode getOrCreateGroup(final ArrayList list, final String name) {
        for (final Object o : list) {
            if (o instanceof GroupNode && o.toString().equals(name)) {
                return (GroupNode)o;
            }
        }
        final GroupNode group = new GroupNode(name, this.getRootNode());
        list.add(group);
        return group;
    }
    
    /**
     * For each top-level child, a group yields its first matching row through findNode and a plain
     * row is compared by code. In grouped views, the icon is therefore refreshed on one node in
     * every top-level group that holds the invoice.
     */
    void updateNode(final Invoice invoice) {
        final GroupNode rootNode = this.getRootNode();
        for (final Object o : rootNode.getChildren()) {
            InvoiceTreeNode node = null;
            if (o instanceof GroupNode) {
                node = this.findNode(invoice, (GroupNode)o);
            }
            else if (((InvoiceTreeNode)o).invoice.code == invoice.code) {
                node = (InvoiceTreeNode)o;
            }
            if (node != null) {
                node.applyIcon(this.panel.invoiceIcon);
            }
        }
    }
    
    public int getColumnCount() {
        return this.columns.length;
    }
    
    public String getColumnName(final int column) {
        return this.columns[column].toString();
    }
    
    public Class getColumnClass(final int column) {
        // Column 0 is declared as TreeColumnType; every other column is declared as CellValue, the
        // type getValueAt builds for them.
        return (column == 0) ? TreeColumnType.class : CellValue.class;
    }
    
    public boolean isCellEditable(final Object node, final int column) {
        // Group rows are never editable.
        if (!(node instanceof InvoiceTreeNode)) {
            return false;
        }
        final Invoice invoice = ((InvoiceTreeNode)node).invoice;
        // Only saved invoices in columns 1, 2 and 5 are editable, and only when isRecordReadOnly
        // returns false for the invoice.
        return (column == 1 || column == 2 || column == 5) && invoice.code != 0 && !this.panel.isRecordReadOnly(invoice);
    }
    
    /**
     * Edits on group rows are ignored.
     */
    public void setValueAt(final Object value, final Object node, final int column) {
        if (node instanceof GroupNode) {
            return;
        }
        final InvoiceTreeNode invoiceTreeNode = (InvoiceTreeNode)node;
        switch (column) {
            case 1: {
                final String description = value.toString();
                if (description.length() == 0 || description.equals(invoiceTreeNode.invoice.description)) {
                    break;
                }
                // A row with code 0 also takes the new text directly on its invoice before the
                // change goes to applyToRecords.
                if (invoiceTreeNode.invoice.code == 0) {
                    invoiceTreeNode.invoice.description = description;
                }
                this.panel.applyToRecords(new Invoice[] { invoiceTreeNode.invoice }, description, 80, this.panel);
                break;
            }
            case 2: {
                // Reads the combo's selected index rather than value, because that index is the status
                // code.
                final int selectedIndex = this.statusCombo.getSelectedIndex();
                if (selectedIndex == invoiceTreeNode.invoice.status) {
                    break;
                }
                this.panel.applyToRecords(new Invoice[] { invoiceTreeNode.invoice }, Integer.toString(selectedIndex), 81, this.panel);
                break;
            }
            case 5: {
                final CheckableItem selectedItem = (CheckableItem)this.categoryCombo.getSelectedItem();
                if (selectedItem == null) {
                    break;
                }
                // The category is sent with the inverse of its checked state, so picking a checked
                // category passes false and an unchecked one passes true.
                this.panel.applyCategoryType(new Invoice[] { invoiceTreeNode.invoice }, selectedItem.toString(), !selectedItem.isChecked());
                break;
            }
        }
    }
    
    public Object getValueAt(final Object node, final int column) {
        if (node == null) {
            return null;
        }
        if (node instanceof GroupNode) {
            // Group rows show the node itself in column 0 and nothing in the other columns.
            return (column == 0) ? node : null;
        }
        final InvoiceTreeNode invoiceTreeNode = (InvoiceTreeNode)node;
        // Rows with code 0 get blank cells carrying the row colors in every column but 0.
        if (invoiceTreeNode.invoice.code == 0 && column > 0) {
            return new CellValue("", invoiceTreeNode.cellColors, null);
        }
        // Checked before the switch, so columns past the 14 fixed ones are read from the table
        // header as custom fields using the invoice's customFieldValues.
        if (column >= this.columns.length) {
            return this.panel.tableHeader.getCustomFieldValue(column, invoiceTreeNode.invoice, invoiceTreeNode.invoice.customFieldValues, invoiceTreeNode.cellColors);
        }
        switch (column) {
            case 0: {
                return invoiceTreeNode.node;
            }
            case 1: {
                return new CellValue(invoiceTreeNode.invoice.description, invoiceTreeNode.cellColors, invoiceTreeNode.invoice.description);
            }
            case 2: {
                // Status text is looked up by index. A status at or beyond the array length falls
                // back to entry 0 with value 0, so with five texts, status 7 shows entry 0.
                return (invoiceTreeNode.invoice.status < ResourceLoader.getStringArray("InvoiceStatusText").length) ? new CellValue(ResourceLoader.getStringArray("InvoiceStatusText")[invoiceTreeNode.invoice.status], invoiceTreeNode.cellColors, invoiceTreeNode.invoice.status) : new CellValue(ResourceLoader.getStringArray("InvoiceStatusText")[0], invoiceTreeNode.cellColors, 0);
            }
            case 3: {
                return new CellValue(this.panel.getFolderName(invoiceTreeNode.invoice.termCode), invoiceTreeNode.cellColors, null);
            }
            case 4: {
                return invoiceTreeNode.createDateNode(invoiceTreeNode.invoice.invoiceDate, invoiceTreeNode.cellColors);
            }
            case 5: {
                final CellValue cell = new CellValue(invoiceTreeNode.invoice.categoryLinks, invoiceTreeNode.cellColors, null);
                if (invoiceTreeNode.invoice.categoryLinks != null && invoiceTreeNode.invoice.categoryLinks.length() > 0) {
                    cell.style = new CellStyle(invoiceTreeNode.cellColors);
                    // A non-empty categoryLinks string gets its own style holding an icon built
                    // from the matching categories; an empty one keeps the plain cell.
                    cell.style.icon = CategoryData.getIcon(CategoryData.getCategoriesFromString(this.panel.getCategoryData(), invoiceTreeNode.invoice.categoryLinks, false), 60);
                }
                return cell;
            }
            case 6: {
                return new CellValue(invoiceTreeNode.invoice.getContactName(), invoiceTreeNode.cellColors, null);
            }
            case 7: {
                return new CellValue(invoiceTreeNode.invoice.currency, invoiceTreeNode.cellColors, null);
            }
            case 8: {
                return new CellValue(this.panel.getStatusText(invoiceTreeNode.invoice.paymentStatus), invoiceTreeNode.cellColors, invoiceTreeNode.invoice.paymentStatus);
            }
            case 9: {
                return invoiceTreeNode.createDateNode(invoiceTreeNode.invoice.shippingDate, invoiceTreeNode.cellColors);
            }
            case 10: {
                return new CellValue(invoiceTreeNode.invoice.trackingNumber, invoiceTreeNode.cellColors, null);
            }
            case 11: {
                // Amounts use the default locale's currency format, and the raw number is passed
                // alongside the formatted text.
                return new CellValue(NumberFormat.getCurrencyInstance().format(invoiceTreeNode.invoice.taxAmount), invoiceTreeNode.cellColors, invoiceTreeNode.invoice.taxAmount);
            }
            case 12: {
                return new CellValue(NumberFormat.getCurrencyInstance().format(invoiceTreeNode.invoice.shippingAmount), invoiceTreeNode.cellColors, invoiceTreeNode.invoice.shippingAmount);
            }
            case 13: {
                return new CellValue(NumberFormat.getCurrencyInstance().format(invoiceTreeNode.invoice.total), invoiceTreeNode.cellColors, invoiceTreeNode.invoice.total);
            }
            default: {
                return "";
            }
        }
    }
    
    ArrayList loadInvoices(final int mode, final int viewFilter, final int ownerCode, final Date fromDate, final Date toDate, final String nameFilter, final String prefix, final String idList, final String searchText) {
        final ArrayList list = new ArrayList();
        final ArrayList topNodes = new ArrayList();
        // A mode of 0 or less runs no query, so the model ends with an empty invoice list and no
        // top-level nodes.
        if (mode > 0) {
            final int typeFilter = -2;
            String searchPattern = "%";
            String namePattern = "%";
            String prefixPattern = "%";
            String ids = "";
            // Only mode 2 narrows the query; other positive modes keep "%" patterns and an empty
            // id list. For example, prefix " INV " becomes "INV%" and searchText "abc" becomes
            // "%abc%", while an empty searchText gives "%%".
            if (mode == 2) {
                searchPattern = "%" + searchText + '%';
                if (nameFilter.length() > 0) {
                    namePattern = "%" + nameFilter + '%';
                }
                if (prefix.length() > 0) {
                    prefixPattern = prefix.trim() + "%";
                }
                ids = idList;
            }
            // An ownerCode of 0 is passed both as the owner and as true in the third argument.
            final ResultSetInterface resultSet = new InvoiceQueries(0, ownerCode, ownerCode == 0, namePattern, searchPattern, prefixPattern, typeFilter, ids, fromDate, toDate, this.context).fetchResultSet();
            if (resultSet != null) {
                final CellStyle groupStyle = new CellStyle(null, null, null, null, true, true);
                while (resultSet.moveNext()) {
                    try {
                        final Invoice invoice = Invoice.fromResultSet(resultSet, this.context.getGlobalPool());
                        // Rows that acceptsItem rejects are skipped before grouping and are left
                        // out of the flat list.
                        if (!this.panel.acceptsItem(0, invoice)) {
                            continue;
                        }
                        // group names for the current view: type, categories, contacts or status
                        String[] groupNames = null;
                        if (this.panel.getViewType() == 1 && this.panel.getFolderName(invoice.termCode).length() > 0) {
                            groupNames = new String[] { this.panel.getFolderName(invoice.termCode) };
                        }
                        else if (this.panel.getViewType() == 2 && invoice.categoryLinks != null && invoice.categoryLinks.length() > 0) {
                            // Semicolons in categoryLinks become spaces before the string is split
                            // at commas, so each comma-separated entry names one group.
                            groupNames = StringUtils.split(StringUtils.replace(invoice.categoryLinks, ";", " "), ',');
                        }
                        else if (this.panel.getViewType() == 3 && invoice.contactLinks != null && invoice.contactLinks.length() > 0) {
                            groupNames = StringUtils.split(invoice.getContactName(), ';');
                        }
                        else if (this.panel.getViewType() == 4) {
                            groupNames = new String[] { ResourceLoader.getStringArray("InvoiceStatusText")[invoice.status] };
                        }
                        // An invoice with several group names gets one node per group but is added
                        // to the flat list once. When no names apply, including views 1 to 3 with
                        // an empty value, it becomes a top-level row.
                        if (groupNames != null) {
                            for (final String groupName : groupNames) {
                                final GroupNode group = this.getOrCreateGroup(topNodes, groupName);
                                final InvoiceTreeNode invoiceTreeNode = new InvoiceTreeNode(invoice, group);
                                invoiceTreeNode.applyIcon(this.panel.invoiceIcon);
                                // Each group's style is set once, when its first row joins.
                                // Category groups get an icon built from their own name, and all
                                // other groups share the groupStyle created in this call.
                                if (group.style == null) {
                                    if (this.panel.getViewType() == 2) {
                                        group.style = new CellStyle(null, null, CategoryData.getIcon(CategoryData.getCategoriesFromString(this.panel.getCategoryData(), group.toString(), true), 60), null, true, true);
                                    }
                                    else {
                                        group.style = groupStyle;
                                    }
                                }
                                group.getChildren().add(invoiceTreeNode);
                            }
                        }
                        else {
                            final InvoiceTreeNode invoiceTreeNode = new InvoiceTreeNode(invoice, this.getRootNode());
                            invoiceTreeNode.applyIcon(this.panel.invoiceIcon);
                            topNodes.add(invoiceTreeNode);
                        }
                        list.add(invoice);
                    }
                    catch (final Throwable t) {
                        UVCLogger.log(t, "SelectUserInvoices: " + t, false);
                    }
                }
                resultSet.close();
            }
        }
        // The swap takes the same lock as copyInvoices.
        synchronized (this) {
            this.invoices = list;
        }
        return topNodes;
    }
    
    @Override
    public Object getSortValue(final Object node, final int column, final boolean ascending, final boolean group) {
        // When group is set the base class decides; otherwise the cell value itself is the sort key.
        if (group) {
            return super.getSortValue(node, column, ascending, group);
        }
        // a row without a saved invoice gets a fixed sort key
        if (node instanceof InvoiceTreeNode && ((InvoiceTreeNode)node).invoice.code == 0) {
            // The placeholder key flips sign with the sort direction.
            return ascending ? new SortPlaceholder(1) : new SortPlaceholder(-1);
        }
        return this.getValueAt(node, column);
    }
}

/*
 * Shows an invoice's line items in an editable table, with buttons to add, delete and reorder
 * rows, and writes them back through one remote procedure. loadItems sets up the columns,
 * snapshots the loaded rows and fills the table model. The model's rows hold the current lines,
 * and its items list holds removed lines that await deletion. validateItems diffs the snapshot
 * against the current rows through the main panel and stores any inventory problems. saveItems
 * then inserts, updates and deletes, passes those problems on, clears the removed list and takes a
 * new snapshot.
 */
package Invoice;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ArrayComboBoxModel;
import com.uvc.ui.BasePanel;
import com.uvc.ui.ComboBox;
import com.uvc.ui.ConfigurableTableHeader;
import com.uvc.ui.FlatButton;
import com.uvc.ui.combo.AutoCompletion;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InvoiceItemsPanel
  extends BasePanel
  implements ActionListener, KeyListener, ListSelectionListener
{
  final InvoiceItemTableModel tableModel;
  final InvoiceItemTable itemTable;
  final ComboBox comboBox;
  /**
   * Snapshot of the rows as last loaded or saved, built by keepCopy; validateItems diffs it
   * against the live rows.
   */
  private ArrayList rows;
  private ConfigurableTableHeader header = null;
  /**
   * Set by validateItems and read by saveItems, so a save that skips validation sees the last
   * result, or null.
   */
  ArrayList validationErrors;
  final InvoiceMainPanel mainPanel;
  final InvoiceDetailPanel parentDialog;
  private final AbstractApplication application;
  static final Color ERROR_COLOR = new Color(255, 204, 204);
  private JButton newButton;
  private JButton deleteButton;
  private JButton downButton;
  private JPanel buttonPanel;
  private JScrollPane scrollPane;
  private JButton upButton;
  private JPanel spacerPanel;
  
  public InvoiceItemsPanel(InvoiceMainPanel mainPanel, InvoiceDetailPanel parentDialog, AbstractApplication app)
  {
    initComponents();
    
    this.mainPanel = mainPanel;
    this.parentDialog = parentDialog;
    this.application = app;
    
    this.comboBox = new ComboBox();
    this.comboBox.setEditable(true);
    
    // The table and model are created here, but the model is attached only in loadItems, after the
    // header and rows are set.
    this.itemTable = new InvoiceItemTable(this);
    this.itemTable.setAutoCreateColumnsFromModel(false);
    this.tableModel = new InvoiceItemTableModel(this);
    this.scrollPane.setViewportView(this.itemTable);
    
    InvoiceItemCellRenderer renderer = new InvoiceItemCellRenderer(this);
    this.itemTable.setDefaultRenderer(BigDecimal.class, renderer);
    this.itemTable.setDefaultRenderer(Float.class, renderer);
    
    // The same key listener sits on the table and on the combo box's editor, so Enter is handled
    // the same way in both.
    this.itemTable.addKeyListener(this);
    this.comboBox.getEditor().getEditorComponent().addKeyListener(this);
    
    this.deleteButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Delete", "DeleteTaskAction", this));
    // These three buttons send the command strings that actionPerformed checks.
    this.newButton.setActionCommand("NewTaskAction");
    this.newButton.addActionListener(this);
    this.upButton.setActionCommand("UpAction");
    this.upButton.addActionListener(this);
    this.downButton.setActionCommand("DownAction");
    this.downButton.addActionListener(this);
    this.newButton.setMnemonic(KeyEvent.VK_N);
    
    this.itemTable.getSelectionModel().addListSelectionListener(this);
  }
  
  void loadItems(ArrayList items, ArrayList extras, ArrayList users)
  {
    // A new header is built on every load, and then the user's saved column layout is read from
    // the remote preference store.
    this.header = new ConfigurableTableHeader(this.tableModel.columns);
    this.itemTable.setTableHeader(this.header);
    
    this.header.loadColumnSettings(this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "InvoiceItemsColumns");
    // Columns 0, 1 and 5 are added back if the saved layout lacks them, so they are always shown
    // whatever the user hid.
    if (!this.header.hasColumn(0)) {
      this.header.getColumnModel().addColumn(this.header.createColumn(this.tableModel.columns[0], 0));
    }
    if (!this.header.hasColumn(1)) {
      this.header.getColumnModel().addColumn(this.header.createColumn(this.tableModel.columns[1], 1));
    }
    if (!this.header.hasColumn(5)) {
      this.header.getColumnModel().addColumn(this.header.createColumn(this.tableModel.columns[5], 5));
    }
    this.header.applyColumns();
    // keep a copy of the loaded rows to compare against when saving
    keepCopy(items);
    this.comboBox.setModel(new ArrayComboBoxModel(users));
    // keepCopy made new InvoiceItem objects, so edits to the table's rows don't reach the
    // snapshot.
    this.tableModel.setRows(items);
    // extras becomes the list of removed rows; InvoiceLoadTask passes an empty one.
    this.tableModel.setItems(extras);
    
    this.itemTable.setModel(this.tableModel);
    AutoCompletion.install(this.comboBox);
    this.itemTable.setCellSelectionEnabled(true);
    // An empty invoice starts with one blank row to type into, and hasChanges ignores that row
    // until a product is set.
    if (items.isEmpty()) {
      this.tableModel.appendRow(false);
    }
  }
  
  /**
   * Commits a pending edit first. True if any unsaved row (id 0) has a product, any row is
   * modified, or any removed row awaits deletion; a blank row nothing edited is no change.
   */
  public boolean hasChanges()
  {
    if (this.itemTable.isEditing()) {
      this.itemTable.getCellEditor().stopCellEditing();
    }
    Iterator i = this.tableModel.getRows().iterator();
    while (i.hasNext())
    {
      InvoiceItem row = (InvoiceItem)i.next();
      if (((row.code == 0) && (row.productCode != 0)) || (row.dirty)) {
        return true;
      }
    }
    return this.tableModel.items.size() > 0;
  }
  
  /**
   * Always returns true; when commitChanges is false, an open edit is left as it is.
   */
  public boolean stopEditingIfNeeded(boolean commitChanges)
  {
    if ((commitChanges) && (this.itemTable.isEditing())) {
      this.itemTable.getCellEditor().stopCellEditing();
    }
    return true;
  }
  
  boolean validateItems(int completedId, int mode, int command)
  {
    // Calling hasChanges here also commits any open cell edit before the rows are diffed.
    this.validationErrors = this.mainPanel.computeInventoryDiff(this.rows, this.tableModel.getRows(), completedId, mode, hasChanges());
    if (this.validationErrors.isEmpty()) {
      return true;
    }
    // When there are problems, the warning task runs in the background with the command that
    // triggered validation, and the method returns false.
    this.application.getThreadPool().invokeInBackground(new ExceededWarningTask(this, command));
    
    return false;
  }
  
  void refreshHeader()
  {
    if (this.header != null) {
      this.header.refresh();
    }
  }
  
  /**
   * Returns true if any row with a product was written or any removed row was deleted. invoiceId
   * and userCode are assigned only to new rows.
   */
  boolean saveItems(int invoiceId, int userCode)
  {
    boolean hasChanges = false;
    RemoteProcedureInterface proc = this.application.getGlobalPool().getRemoteProcedure("GV_InvoiceItem_900", 14, null);
    // first parameter selects the operation: 0 = insert, 1 = update, 2 = delete
    Iterator i = this.tableModel.getRows().iterator();
    while (i.hasNext())
    {
      InvoiceItem item = (InvoiceItem)i.next();
      // A row is skipped when it is unedited, already stored and its index was not defaulted. A
      // loaded row whose offset was filled in from its position is therefore rewritten once.
      if ((!item.dirty) && (!item.indexWasDefaulted) && (item.code != 0)) {
        continue;
      }
      // Rows without a product, such as the blank starter row, are never written.
      if (item.productCode != 0)
      {
        hasChanges = true;
        if (item.code == 0)
        {
          // A new row gets the invoice id and owner before setParamValues so both are sent.
          proc.setParamValue(0, (short)0);
          item.invoiceCode = invoiceId;
          item.userCode = userCode;
        }
        else
        {
          proc.setParamValue(0, (short)1);
        }
        item.setParamValues(proc, 1);
        if (item.code == 0)
        {
          // The insert returns the new key. A 0 result leaves code at 0 and dirty unchanged, so
          // the next save tries the row again as new.
          item.code = proc.executeSqlWithPKey();
          if (item.code != 0) {
            item.dirty = false;
          }
        }
        else if (proc.executeSql(2) == 0)
        {
          // Only a 0 result from the update clears dirty; with any other result, the row is
          // written again on the next save.
          item.dirty = false;
        }
      }
    }
    // Any pending delete counts as a change, even though the delete results are not checked.
    if (this.tableModel.items.size() > 0) {
      hasChanges = true;
    }
    Iterator removed = this.tableModel.items.iterator();
    while (removed.hasNext())
    {
      InvoiceItem item = (InvoiceItem)removed.next();
      proc.setParamValue(0, (short)2);
      // Deletes send all 13 fields with operation code 2, the same layout that inserts and updates
      // use.
      item.setParamValues(proc, 1);
      proc.executeSql(2);
    }
    // The procedure is closed only after all inserts, updates and deletes have used it.
    proc.close();
    if ((this.validationErrors != null) && (!this.validationErrors.isEmpty())) {
      // Inventory problems found by validateItems are applied to products only after the writes.
      this.mainPanel.updateProductsInventory(this.validationErrors);
    }
    // Cleared after the deletes so a later save doesn't repeat them, and the saved rows become
    // the copy the next save compares against.
    this.tableModel.items.clear();
    keepCopy(this.tableModel.getRows());
    return hasChanges;
  }
  
  private void keepCopy(List items)
  {
    // Each row is copied with the copy constructor, so later edits to the live rows leave the
    // snapshot as it was.
    this.rows = new ArrayList(items.size());
    Iterator i = items.iterator();
    while (i.hasNext())
    {
      InvoiceItem orig = (InvoiceItem)i.next();
      this.rows.add(new InvoiceItem(orig));
    }
  }
  
  /**
   * Up, down and delete start disabled; valueChanged enables them once a row is selected.
   */
  private void initComponents()
  {
    this.buttonPanel = new BasePanel();
    this.upButton = new FlatButton();
    this.downButton = new FlatButton();
    this.spacerPanel = new BasePanel();
    this.deleteButton = new FlatButton();
    this.newButton = new FlatButton();
    this.scrollPane = new JScrollPane();
    
    setLayout(new GridBagLayout());
    
    this.buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));
    
    this.upButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowup.gif")));
    this.upButton.setEnabled(false);
    this.buttonPanel.add(this.upButton);
    
    this.downButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowdown.gif")));
    this.downButton.setEnabled(false);
    this.downButton.setHorizontalTextPosition(SwingConstants.LEFT);
    this.buttonPanel.add(this.downButton);
    
    this.spacerPanel.setLayout(new GridLayout());
    this.buttonPanel.add(this.spacerPanel);
    
    this.deleteButton.setIcon(new ImageIcon(getClass().getResource("/Icons/delete16.gif")));
    this.deleteButton.setEnabled(false);
    this.buttonPanel.add(this.deleteButton);
    
    this.newButton.setText("+");
    this.buttonPanel.add(this.newButton);
    
    GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
    // The buttons sit right-aligned in grid row 5. The scroll pane below spans all columns and
    // takes the extra space.
    buttonPanelConstraints.gridx = 4;
    buttonPanelConstraints.gridy = 5;
    buttonPanelConstraints.anchor = GridBagConstraints.LINE_END;
    add(this.buttonPanel, buttonPanelConstraints);
    
    GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
    scrollPaneConstraints.gridx = 0;
    scrollPaneConstraints.gridy = 6;
    scrollPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
    scrollPaneConstraints.fill = GridBagConstraints.BOTH;
    scrollPaneConstraints.weightx = 1.0D;
    scrollPaneConstraints.weighty = 0.5D;
    scrollPaneConstraints.insets = new Insets(5, 0, 0, 0);
    add(this.scrollPane, scrollPaneConstraints);
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    if (command == "NewTaskAction")
    {
      // The open edit is committed first, so its value stays in the row it was typed into before a
      // new row is appended.
      if (this.itemTable.isEditing()) {
        this.itemTable.getCellEditor().stopCellEditing();
      }
      this.tableModel.appendRow(true);
    }
    else if (command == "DeleteTaskAction")
    {
      deleteSelectedRow(e);
    }
    else if (command == "UpAction")
    {
      moveUp(e);
    }
    else if (command == "DownAction")
    {
      moveDown(e);
    }
  }
  
  private void moveDown(ActionEvent e)
  {
    int index = this.itemTable.getSelectedRow();
    // The last row can't move down. With 5 rows, index 4 returns at once, while index 2 swaps rows
    // 2 and 3 and selects row 3.
    if ((index < 0) || (index >= this.tableModel.getRowCount() - 1)) {
      return;
    }
    // The edit is cancelled, not committed, so a half-typed value is not written into a row that
    // is about to move.
    if (this.itemTable.isEditing()) {
      this.itemTable.getCellEditor().cancelCellEditing();
    }
    this.tableModel.swapRows(index, index + 1);
    this.tableModel.fireTableRowsUpdated(index, index + 1);
    
    // The selection follows the moved row, which fires valueChanged and updates the buttons.
    this.itemTable.getSelectionModel().setSelectionInterval(index + 1, index + 1);
  }
  
  private void moveUp(ActionEvent e)
  {
    int index = this.itemTable.getSelectedRow();
    // Row 0 can't move up, and -1 means nothing is selected.
    if (index <= 0) {
      return;
    }
    if (this.itemTable.isEditing()) {
      this.itemTable.getCellEditor().cancelCellEditing();
    }
    this.tableModel.swapRows(index, index - 1);
    this.tableModel.fireTableRowsUpdated(index - 1, index);
    
    this.itemTable.getSelectionModel().setSelectionInterval(index - 1, index - 1);
  }
  
  private void deleteSelectedRow(ActionEvent e)
  {
    int index = this.itemTable.getSelectedRow();
    if (index < 0) {
      return;
    }
    if (this.itemTable.isEditing()) {
      this.itemTable.getCellEditor().cancelCellEditing();
    }
    // removeRow takes the item itself, looked up from the selected index.
    InvoiceItem row = this.tableModel.getRow(index);
    this.tableModel.removeRow(row);
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Only the final event of a selection change is acted on.
    if (e.getValueIsAdjusting()) {
      return;
    }
    if (e.getSource() == this.itemTable.getSelectionModel())
    {
      int index = this.itemTable.getSelectedRow();
      // With 3 rows and row 2 selected, delete and up are enabled and down is not; with nothing
      // selected (-1), all three are disabled.
      this.deleteButton.setEnabled(index >= 0);
      this.upButton.setEnabled(index > 0);
      this.downButton.setEnabled((index >= 0) && (index < this.itemTable.getRowCount() - 1));
    }
  }
  
  @Override
  public void keyTyped(KeyEvent e) {}
  
  @Override
  public void keyPressed(KeyEvent e)
  {
    // Enter commits an open edit and is always consumed, so the table never
    // moves the selection on Enter.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      if (!this.itemTable.isEditing())
      {
        e.consume();
      }
      else
      {
        this.itemTable.getCellEditor().stopCellEditing();
        e.consume();
      }
    }
  }
  
  @Override
  public void keyReleased(KeyEvent e) {}
}

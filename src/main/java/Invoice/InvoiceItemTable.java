/*
 * Shows invoice items with single-row and cell selection, wider spacing and rows, and a theme grid
 * color that is reapplied when the look and feel changes. prepareEditor builds the editor
 * component, points its focus traversal back to the table, and for the product combo box
 * preselects the product of the edited row, looked up through the panel's main panel.
 */
package Invoice;

import com.uvc.ui.BaseTable;
import com.uvc.ui.ComboBox;
import com.uvc.ui.Theme;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

class InvoiceItemTable
  extends BaseTable
{
  final InvoiceItemsPanel panel;
  
  InvoiceItemTable(InvoiceItemsPanel panel)
  {
    super();
    this.panel = panel;
    // Single selection, so getSelectedRow is the only row the buttons act on.
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setCellSelectionEnabled(true);
    setIntercellSpacing(new Dimension(5, 5));
    
    setStripedRows(false);
    setDefaultColumnWidth(100, true);
  }
  
  public void applyColumnMargin(boolean quickClear)
  {
    getColumnModel().setColumnMargin(8);
  }
  
  @Override
  public int getRowHeight()
  {
    // Adds 8 pixels to every row on top of the base height, leaving room for the 5-pixel intercell
    // spacing.
    return super.getRowHeight() + 8;
  }
  
  @Override
  public void updateUI()
  {
    super.updateUI();
    // Must follow super.updateUI, because a look-and-feel change resets the grid color.
    setGridColor(Theme.getGridColor());
  }
  
  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int column)
  {
    TableModel model = getModel();
    // Builds the component here from the cell's current value and selection state.
    Component comp = editor.getTableCellEditorComponent(this, getValueAt(row, column), isCellSelected(row, column), row, column);
    if ((comp instanceof JComponent))
    {
      JComponent jComp = (JComponent)comp;
      // Only an unset focus successor is replaced, so an existing chain is kept and focus
      // otherwise returns to the table after editing.
      if (jComp.getNextFocusableComponent() == null) {
        jComp.setNextFocusableComponent(this);
      }
    }
    if ((comp instanceof ComboBox))
    {
      ComboBox cboBox = (ComboBox)comp;
      // Preselection applies only while the table shows the panel's own item model, since getRow
      // casts to InvoiceItem.
      if (model == this.panel.tableModel)
      {
        // preselect the product of the edited row
        InvoiceItem item = this.panel.tableModel.getRow(row);
        cboBox.setSelectedItem(this.panel.mainPanel.findProductById(item.productCode, false));
        if (cboBox.getNextFocusableComponent() == null) {
          cboBox.setNextFocusableComponent(this);
        }
      }
    }
    return comp;
  }
}

/*
 * Shows the invoice tree as a table and routes mouse input to the main panel. Presses and releases
 * go to its popup handling, and a double click on a row that is not a group opens an invoice.
 * prepareEditor refuses group rows, points focus back at the table after the editor, and loads
 * text editors with the cell's text in one shared 200-character document. It sets combo selections
 * from the cell's choice value or, for the category column, through CategoryComboSelector.
 */
package Invoice;

import com.uvc.gui.LimitedLengthDocument;
import com.uvc.gui.TreeTableModel;
import com.uvc.gui.model.ChoiceValue;
import com.uvc.gui.tree.GroupNode;
import com.uvc.gui.tree.TreeTable;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

class InvoiceTreeTable extends TreeTable {
   private final InvoiceMainPanel mainPanel;
   /**
    * Created once per table, so every text cell edits within the same length limit.
    */
   private final LimitedLengthDocument descriptionDocument = new LimitedLengthDocument(200, false);

   InvoiceTreeTable(InvoiceTreeModel model, InvoiceMainPanel mainPanel) {
      super(model, false);
      this.mainPanel = mainPanel;
      // Called only after mainPanel is assigned.
      this.initialize();
   }

   /**
    * View mode 2 shows column 0. Any other mode shows the column of the same number.
    */
   protected int getDisplayedColumn() {
      int mode = ((TreeTableModel)this.getModel()).getViewMode();
      return mode == 2 ? 0 : mode;
   }

   @Override
   public void mousePressed(MouseEvent event) {
      super.mousePressed(event);
      // Checked on both press and release, because platforms differ in which one is the popup
      // trigger.
      this.mainPanel.handlePopupTrigger(event);
   }

   @Override
   public void mouseReleased(MouseEvent event) {
      super.mouseReleased(event);
      this.mainPanel.handlePopupTrigger(event);
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      boolean wasEditing = false;
      // Captured before super handles the click, since that may start or stop editing.
      if (this.isEditing() && this.isEditableRow(this.getSelectedRow())) {
         wasEditing = true;
      }

      super.mouseClicked(event);
      if (event.getClickCount() == 2) {
         // A double click that ends an edit of an editable row opens nothing.
         if (!wasEditing) {
            TreePath selectionPath = this.getTree().getSelectionPath();
            // double clicks on group nodes do not open an invoice
            if (selectionPath == null || !(selectionPath.getLastPathComponent() instanceof GroupNode)) {
               this.mainPanel.openNewOrSelectedInvoice();
               return;
            }
         }

      }
   }

   @Override
   public Component prepareEditor(TableCellEditor editor, int row, int column) {
      Object value = this.getValueAt(row, column);
      // Group node rows get no editor.
      if (value instanceof GroupNode) {
         return null;
      } else {
         Component editorComponent = editor.getTableCellEditorComponent(this, value, this.isCellSelected(row, column), row, column);
         if (editorComponent instanceof JComponent) {
            JComponent component = (JComponent)editorComponent;
            // Gives focus back to the table after the editor, unless a next component is already
            // set.
            if (component.getNextFocusableComponent() == null) {
               component.setNextFocusableComponent(this);
            }
         }

         if (editorComponent instanceof JTextField) {
            // All text editors share one 200-character document, and it is swapped in only when
            // another document is set.
            if (((JTextField)editorComponent).getDocument() != this.descriptionDocument) {
               ((JTextField)editorComponent).setDocument(this.descriptionDocument);
            }

            ((JTextField)editorComponent).setText(value == null ? "" : value.toString());
         } else if (editorComponent instanceof JComboBox) {
            JComboBox box = (JComboBox)editorComponent;
            // Null selects the first entry, and an Integer choice value is used as the index.
            // Otherwise only model column 5 selects by text, and other columns keep their
            // selection.
            if (value == null) {
               box.setSelectedIndex(0);
            } else if (((ChoiceValue)value).value instanceof Integer) {
               box.setSelectedIndex((Integer)((ChoiceValue)value).value);
            } else if (this.convertColumnIndexToModel(column) == 5) {
               CategoryComboSelector.comboSelector.selectByText(box, this.mainPanel.getCategoryData(), value.toString());
            }
         }

         // Editors of any other type come back as the editor built them.
         return editorComponent;
      }
   }
}

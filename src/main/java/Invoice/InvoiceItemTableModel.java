/*
 * Backs the invoice item table with a list of InvoiceItem rows in seven columns: quantity,
 * product, lot, drop ship, unit price, total and notes. setValueAt writes edits into the row's
 * item and marks it dirty; quantity and product changes go through updatePrice, which reprices
 * from the product's tiers and then refreshes the dialog totals. getCellValue derives the shown
 * values, including the line total. appendRow sets a flag that the next read of the last row turns
 * into a deferred edit of its quantity cell. The panel's itemTable and comboBox must exist before
 * the constructor runs.
 */
package Invoice;

import com.uvc.gui.CellTextField;
import com.uvc.gui.ComboCellEditor;
import com.uvc.gui.EditableTable;
import com.uvc.gui.LimitedLengthDocument;
import com.uvc.gui.TextCellEditor;
import com.uvc.gui.model.ColumnDefinition;
import com.uvc.gui.table.ListTableModel;
import com.uvc.utils.StringUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Table model over InvoiceItem rows. Rows removed that already have a database code are kept in
 * items, and rows with code 0 are simply dropped.
 */
class InvoiceItemTableModel extends ListTableModel {
   /**
    * Array positions are the column numbers used by getColumnClass, setValueAt and getCellValue.
    */
   final ColumnDefinition[] columns;
   // rows removed from the table that already have a database code
   ArrayList items;
   /**
    * Set by appendRow and cleared by the first getCellValue call on the last row, so the automatic
    * edit starts once.
    */
   private boolean focusNewRow;
   private final LimitedLengthDocument notesDocument;
   private final LimitedLengthDocument lotDocument;
   final InvoiceItemsPanel owner;

   InvoiceItemTableModel(InvoiceItemsPanel panel) {
      super(panel.itemTable);
      this.columns = new ColumnDefinition[]{new ColumnDefinition((TextCellEditor)null, "Quantity", 50, 0, true), new ColumnDefinition((TextCellEditor)null, "Item", 300, 10, true), new ColumnDefinition((TextCellEditor)null, "LOT #", 50, 10, true), new ColumnDefinition((TextCellEditor)null, "Drop ship/DNI", 50, 10, true), new ColumnDefinition((TextCellEditor)null, "Unit Price", 50, 11, true), new ColumnDefinition((TextCellEditor)null, "Total", 50, 11, true), new ColumnDefinition((TextCellEditor)null, "Notes", 50, 10, false)};
      this.notesDocument = new LimitedLengthDocument(200, false);
      this.lotDocument = new LimitedLengthDocument(50, false);
      this.owner = panel;
      this.items = new ArrayList();
      // Editors are attached before setColumns, so the definitions already hold them when the base
      // model receives them.
      this.initColumnEditors(panel.itemTable);
      this.setRows(new ArrayList());
      this.setColumns(this.columns);
   }

   /**
    * Columns 3 and 5 keep their null editors.
    */
   final void initColumnEditors(EditableTable table) {
      // Each text column gets its own field and editor; lot and notes get their length-limited
      // documents.
      CellTextField textField = new CellTextField(table);
      TextCellEditor editor = new TextCellEditor(textField, true, false, false);
      textField.setHorizontalAlignment(SwingConstants.CENTER);
      this.columns[0].editor = editor;
      textField = new CellTextField(table);
      textField.setDocument(this.lotDocument);
      editor = new TextCellEditor(textField, true, true, false);
      this.columns[2].editor = editor;
      textField = new CellTextField(table);
      editor = new TextCellEditor(textField, true, true, false);
      textField.setHorizontalAlignment(SwingConstants.TRAILING);
      this.columns[4].editor = editor;
      textField = new CellTextField(table);
      textField.setDocument(this.notesDocument);
      editor = new TextCellEditor(textField, true, false, false);
      textField.setHorizontalAlignment(SwingConstants.LEADING);
      this.columns[6].editor = editor;
      // The product column edits through the owner's shared combo box, which the table preselects
      // in prepareEditor.
      ComboCellEditor comboEditor = new ComboCellEditor(this.owner.comboBox, true, true);
      this.columns[1].editor = comboEditor;
   }

   void setItems(ArrayList items) {
      // Replaces the list reference, so removeRow then appends to the list supplied here.
      this.items = items;
   }

   ArrayList getItems() {
      return this.items;
   }

   /**
    * The new row gets quantity 1 and the last row's indexOffset plus one. On an empty table it
    * gets indexOffset 1, because a stored 0 means unset and is renumbered when loaded.
    */
   void appendRow(boolean focus) {
      InvoiceItem item = new InvoiceItem();
      item.quantity = 1.0F;
      item.indexOffset = 1;
      if (this.getRowCount() > 0) {
         // Example: if the last row has indexOffset 4, the new row gets 5.
         item.indexOffset = ((InvoiceItem)this.getRows().get(this.getRowCount() - 1)).indexOffset + 1;
      }

      this.getRows().add(item);
      int size = this.getRows().size();
      this.focusNewRow = focus;
      // The table is told of the insert before selecting the row, so the selection index is
      // already valid.
      this.notifyRowsInserted(size - 1, size - 1);
      this.owner.itemTable.setRowSelectionInterval(size - 1, size - 1);
      this.owner.itemTable.setColumnSelectionInterval(0, 0);
      Rectangle cellRect = this.owner.itemTable.getCellRect(size - 1, 0, false);
      if (cellRect != null) {
         this.owner.itemTable.scrollRectToVisible(cellRect);
      }

   }

   void removeRow(InvoiceItem item) {
      this.getRows().remove(item);
      if (item.code != 0) {
         this.items.add(item);
      }

      // A full refresh is fired, then the totals are recomputed from the remaining rows.
      this.fireTableDataChanged();
      this.owner.parentDialog.updateTotalsFromItems(this.getRows());
   }

   InvoiceItem getRow(int row) {
      return (InvoiceItem)this.getRows().get(row);
   }

   void swapRows(int first, int second) {
      // Both the list positions and the indexOffset values are swapped, so offsets still rise with
      // row order; both items are marked dirty. No table event is fired here, so the view
      // refreshes only when the caller notifies it.
      InvoiceItem secondItem = this.getRow(second);
      int secondIndex = secondItem.indexOffset;
      InvoiceItem firstItem = this.getRow(first);
      secondItem.indexOffset = firstItem.indexOffset;
      firstItem.indexOffset = secondIndex;
      firstItem.dirty = true;
      secondItem.dirty = true;
      this.getRows().set(second, firstItem);
      this.getRows().set(first, secondItem);
   }

   @Override
   public Class getColumnClass(int column) {
      // Column 0 is Float, columns 1, 2 and 6 String, column 3 Boolean, and columns 4 and 5
      // BigDecimal; the renderer picks its format from these value types.
      if (column == 0) {
         return Float.class;
      } else {
         return column != 1 && column != 2 && column != 6 ? (column == 3 ? Boolean.class : BigDecimal.class) : String.class;
      }
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      // Column 5 is derived as price times quantity in getCellValue, so only it is read-only.
      return column != 5;
   }

   // Uses the price of the tiers matching the selected currency, up to the first tier whose limit covers the quantity.
   private void updatePrice(InvoiceItem item, InventoryItemRef product) {
      if (product != null) {
         BigDecimal price = BigDecimal.ZERO;
         // Currency combo index 0 selects "CA"; any other index selects "US". Tier codes are
         // matched without regard to case.
         item.currency = this.owner.parentDialog.currencyCombo.getSelectedIndex() == 0 ? "CA" : "US";
         for (SortableLine tier : (ArrayList<SortableLine>)this.owner.mainPanel.getPriceTiersForProduct(product.id)) {
            if (!tier.code.equalsIgnoreCase(item.currency)) {
               continue;
            }
            // tier.quantity holds the price and tier.sequence the quantity limit. Example: CA
            // tiers with limits 10 and 50 and prices 5.00 and 4.50, quantity 20: the first tier
            // sets 5.00 but 20 > 10, then the second sets 4.50 and 20 <= 50 breaks. Above every
            // limit, the last matching price stays; with no match the price is zero.
            price = tier.quantity;
            if (item.quantity <= tier.sequence) {
               break;
            }
         }

         item.price = price.setScale(2, RoundingMode.HALF_EVEN);
      } else {
         item.price = BigDecimal.ZERO;
      }

      this.owner.parentDialog.updateTotalsFromItems(this.getRows());
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      InvoiceItem item = (InvoiceItem)this.getRows().get(row);
      // A null value leaves the item untouched and not dirty.
      if (value != null) {
         // The item is marked dirty for any non-null value, even one equal to the stored value.
         item.dirty = true;
         switch (column) {
            case 0:
               if (!((Float)value).equals(item.quantity)) {
                  item.quantity = (Float)value;
                  // the price follows the quantity unless it was entered by hand
                  if ((item.bitFlags & InvoiceItem.PRICE_OVERRIDDEN_FLAG) == 0) {
                     this.updatePrice(item, this.owner.mainPanel.findProductById(item.productCode, false));
                  } else {
                     this.owner.parentDialog.updateTotalsFromItems(this.getRows());
                  }
               }
               break;
            case 1:
               InventoryItemRef product = null;
               if (this.owner.comboBox.getSelectedItem() instanceof InventoryItemRef) {
                  product = (InventoryItemRef)this.owner.comboBox.getSelectedItem();
               }

               int productId = product != null ? product.id : 0;
               // The change applies only when the id differs and either a product is selected or
               // the current code names a known product, so an empty selection on a row with no
               // known product keeps its description.
               if (item.productCode != productId && (product != null || this.owner.mainPanel.findProductById(item.productCode, false) != null)) {
                  item.productCode = product != null ? product.id : 0;
                  // Notes are read before the description is overwritten and are then re-appended
                  // after '\r'.
                  String notes = item.getNotes();
                  item.description = product != null ? product.code + " " + product.name : "";
                  if (notes != null) {
                     item.description = item.description + '\r' + notes;
                  }

                  // Picking a product clears the manual-price flag, so updatePrice sets the tier
                  // price.
                  item.bitFlags &= ~InvoiceItem.PRICE_OVERRIDDEN_FLAG;
                  this.updatePrice(item, product);
               }
               break;
            case 2:
               item.lotNumber = value.toString();
               break;
            case 3:
               // Clearing and then setting makes the flag follow the checkbox in both directions.
               item.bitFlags &= ~InvoiceItem.DROP_SHIP_FLAG;
               if ((Boolean)value) {
                  item.bitFlags |= InvoiceItem.DROP_SHIP_FLAG;
               }
               break;
            case 4:
               // BigDecimal.equals also compares scale, so entering 5.0 over 5.00 counts as a
               // change and marks the price as overridden.
               if (!((BigDecimal)value).equals(item.price)) {
                  item.price = (BigDecimal)value;
                  item.bitFlags |= InvoiceItem.PRICE_OVERRIDDEN_FLAG;
                  this.owner.parentDialog.updateTotalsFromItems(this.getRows());
               }
               break;
            case 6:
               // notes are stored in the description after a carriage return
               if (item.getNotes() != null || value.toString().length() != 0) {
                  // The first segment (the product text) is kept and everything after it is
                  // replaced by the new notes.
                  String[] parts = StringUtils.split(item.description, '\r');
                  item.description = parts[0] + '\r' + value.toString();
               }
               break;
            default:
               break;
         }
      }

   }

   public Object getCellValue(Object rowObject, int column) {
      // The row count is captured now, so the deferred edit targets the row that was last when
      // this cell was read.
      int rowCount = this.getRowCount();
      InvoiceItem item = (InvoiceItem)rowObject;
      if (rowObject == this.getRow(rowCount - 1) && this.focusNewRow) {
         this.focusNewRow = false;
         // Runs later on the event thread, after the current paint, then starts editing the
         // quantity column at its view position, focuses the editor and selects its text.
         SwingUtilities.invokeLater(() -> {
            this.owner.itemTable.editCellAt(rowCount - 1, this.owner.itemTable.convertColumnIndexToView(0));
            Component editorComponent = this.owner.itemTable.getEditorComponent();
            editorComponent.requestFocus();
            if (editorComponent instanceof JTextField) {
               ((JTextField)editorComponent).selectAll();
            }

         });
      }

      if (item == null) {
         return "";
      } else {
         switch (column) {
            case 0:
               return item.quantity;
            case 1:
               // When the product is no longer found, the first segment of the stored description
               // is shown, so saved lines keep their text.
               InventoryItemRef product = this.owner.mainPanel.findProductById(item.productCode, false);
               if (product != null) {
                  return product.toString();
               } else {
                  return item.description != null && item.description.length() != 0 ? StringUtils.split(item.description, '\r')[0] : "";
               }
            case 2:
               return item.lotNumber;
            case 3:
               return (item.bitFlags & InvoiceItem.DROP_SHIP_FLAG) > 0;
            case 4:
               return item.price;
            case 5:
               // The float quantity becomes an exact BigDecimal, e.g. price 4.50 with quantity 2.0
               // gives 9.00.
               return item.price.multiply(new BigDecimal(item.quantity));
            case 6:
               return item.getNotes();
            default:
               return "";
         }
      }
   }
}

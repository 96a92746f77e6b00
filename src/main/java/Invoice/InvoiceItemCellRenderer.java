/*
 * Renders invoice item cells by value type: Float quantities are centered, and BigDecimal amounts
 * are right-aligned as locale currency. rowColor is reset on each call and read back by
 * getBackground, so the error color set for a hand-priced item applies only to the cell just
 * rendered.
 */
package Invoice;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class InvoiceItemCellRenderer extends DefaultTableCellRenderer {
   Color rowColor;
   final InvoiceItemsPanel owner;

   public InvoiceItemCellRenderer(InvoiceItemsPanel panel) {
      this.owner = panel;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Swing reuses this one component for every cell, so without this reset a highlight would
      // carry over to later cells.
      this.rowColor = null;
      if (value instanceof Float) {
         this.setHorizontalAlignment(SwingConstants.CENTER);
         float number = (Float)value;
         // Whole numbers show without decimals and others with two, e.g. 3.0 shows as "3" and 2.5
         // as "2.50".
         if (number % 1.0F == 0.0F) {
            this.setValue((int)number);
         } else {
            this.setValue(String.format("%.02f", number));
         }
      } else if (value instanceof BigDecimal) {
         InvoiceItem item = (InvoiceItem)this.owner.tableModel.getRows().get(row);
         this.setHorizontalAlignment(SwingConstants.TRAILING);
         // highlight prices that were entered by hand
         if ((item.bitFlags & InvoiceItem.PRICE_OVERRIDDEN_FLAG) > 0) {
            this.rowColor = InvoiceItemsPanel.ERROR_COLOR;
         }

         this.setValue(NumberFormat.getCurrencyInstance().format((BigDecimal)value));
      }

      return this;
   }

   @Override
   public Color getBackground() {
      // Returning rowColor here lets the highlight replace the selection or default background
      // that super set.
      return this.rowColor == null ? super.getBackground() : this.rowColor;
   }
}

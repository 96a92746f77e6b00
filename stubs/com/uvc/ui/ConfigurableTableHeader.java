// Stand-in for the host framework's configurable table header: columns from descriptors, shown/hidden by the user, kept in preferences.
package com.uvc.ui;

import com.uvc.ui.table.ColumnDef;
import com.uvc.utils.PreferenceProperties;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The header owns the column model and gives it to its table. Settings are stored as
 * "modelIndex:width,..." in view order under the key given to loadColumnSettings, and saved
 * again whenever the columns change. A right click on the header shows or hides columns.
 */
public class ConfigurableTableHeader extends JTableHeader {
   protected final ColumnDef[] defs;
   protected PreferenceProperties properties;
   protected String key;
   private boolean loading;

   public ConfigurableTableHeader(ColumnDef[] defs) {
      super(new DefaultTableColumnModel());
      this.defs = defs;
      addDefaultColumns();
      TableCellRenderer base = getDefaultRenderer();
      setDefaultRenderer((table, value, selected, focus, row, col) -> {
         Component c = base.getTableCellRendererComponent(table, value, selected, focus, row, col);
         if (c instanceof JLabel && col >= 0 && col < columnModel.getColumnCount()) {
            TableColumn column = columnModel.getColumn(col);
            ((JLabel)c).setIcon(columnIcon(column));
            Object id = column.getIdentifier();
            ((JLabel)c).setToolTipText(id instanceof ColumnDef ? ((ColumnDef)id).getToolTipText() : null);
         }
         return c;
      });
      addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            popup(e);
         }

         @Override
         public void mouseReleased(MouseEvent e) {
            popup(e);
         }
      });
      columnModel.addColumnModelListener(new TableColumnModelListener() {
         public void columnAdded(TableColumnModelEvent e) {
            changed();
         }

         public void columnRemoved(TableColumnModelEvent e) {
            changed();
         }

         public void columnMoved(TableColumnModelEvent e) {
            if (e.getFromIndex() != e.getToIndex()) {
               changed();
            }
         }

         public void columnMarginChanged(ChangeEvent e) {
            changed();
         }

         public void columnSelectionChanged(ListSelectionEvent e) {
         }
      });
   }

   private void addDefaultColumns() {
      for (int i = 0; i < defs.length; i++) {
         if (defs[i].visible) {
            columnModel.addColumn(createColumn(defs[i], i));
         }
      }
   }

   private void changed() {
      if (!loading) {
         saveColumns();
      }
   }

   private void popup(MouseEvent e) {
      if (e.isPopupTrigger()) {
         JPopupMenu menu = new JPopupMenu();
         fillHeadersMenu(menu);
         menu.show(this, e.getX(), e.getY());
      }
   }

   /** The icon drawn in a column's header. */
   protected Icon columnIcon(TableColumn column) {
      Object id = column.getIdentifier();
      return id instanceof ColumnDef ? ((ColumnDef)id).headerIcon : null;
   }

   /** A column for model column index; its editor is the descriptor's unless one is set on the column. */
   public TableColumn createColumn(ColumnDef def, int index) {
      TableColumn column = new TableColumn(index, def.width) {
         @Override
         public TableCellEditor getCellEditor() {
            return super.getCellEditor() != null ? super.getCellEditor() : def.editor;
         }
      };
      column.setHeaderValue(def.toString());
      column.setIdentifier(def);
      return column;
   }

   public boolean hasColumn(int index) {
      return viewIndex(index) >= 0;
   }

   private int viewIndex(int index) {
      for (int c = 0; c < columnModel.getColumnCount(); c++) {
         if (columnModel.getColumn(c).getModelIndex() == index) {
            return c;
         }
      }
      return -1;
   }

   /** Shows the columns stored under key (the defaults when nothing valid is stored). */
   public void loadColumnSettings(PreferenceProperties properties, String key) {
      this.properties = properties;
      this.key = key;
      String stored = properties.getValue(null, key, null);
      if (stored == null || stored.isEmpty()) {
         return;
      }
      loading = true;
      try {
         while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
         }
         for (String item : stored.split(",")) {
            String[] parts = item.split(":");
            try {
               int index = Integer.parseInt(parts[0].trim());
               if (index >= 0 && index < defs.length && !hasColumn(index)) {
                  TableColumn column = createColumn(defs[index], index);
                  if (parts.length > 1) {
                     column.setPreferredWidth(Integer.parseInt(parts[1].trim()));
                     column.setWidth(column.getPreferredWidth());
                  }
                  columnModel.addColumn(column);
               }
            } catch (NumberFormatException e) {
               // a damaged entry is skipped
            }
         }
         if (columnModel.getColumnCount() == 0) {
            addDefaultColumns();
         }
      } finally {
         loading = false;
      }
      applyColumns();
   }

   /** Writes the shown columns and their widths under the key given to loadColumnSettings. */
   public void saveColumns() {
      if (properties == null || key == null) {
         return;
      }
      StringBuilder sb = new StringBuilder();
      for (int c = 0; c < columnModel.getColumnCount(); c++) {
         TableColumn column = columnModel.getColumn(c);
         sb.append(c > 0 ? "," : "").append(column.getModelIndex()).append(':').append(column.getPreferredWidth());
      }
      properties.setValue(null, key, sb.toString());
   }

   /** Gives the header's columns to its table. */
   public void applyColumns() {
      JTable table = getTable();
      if (table != null && table.getColumnModel() != columnModel) {
         table.setAutoCreateColumnsFromModel(false);
         table.setColumnModel(columnModel);
      }
      resizeAndRepaint();
   }

   @Override
   public void setTable(JTable table) {
      super.setTable(table);
      applyColumns();
   }

   /** Takes the titles again (e.g. after a language change) and repaints. */
   public void refresh() {
      for (int c = 0; c < columnModel.getColumnCount(); c++) {
         Object id = columnModel.getColumn(c).getIdentifier();
         if (id instanceof ColumnDef) {
            columnModel.getColumn(c).setHeaderValue(id.toString());
         }
      }
      resizeAndRepaint();
   }

   /** One check item per column; the first column always stays. */
   public void fillHeadersMenu(JComponent menu) {
      menu.removeAll();
      for (int i = 0; i < defs.length; i++) {
         final int index = i;
         JCheckBoxMenuItem item = new JCheckBoxMenuItem(defs[i].getMenuText(), hasColumn(i));
         item.setEnabled(i != 0);
         item.addActionListener(e -> showColumn(index, item.isSelected()));
         menu.add(item);
      }
   }

   /** Shows model column index next to its neighbours in model order, or hides it. */
   protected void showColumn(int index, boolean show) {
      int view = viewIndex(index);
      if (show && view < 0) {
         int position = 0;
         for (int c = 0; c < columnModel.getColumnCount(); c++) {
            position += columnModel.getColumn(c).getModelIndex() < index ? 1 : 0;
         }
         columnModel.addColumn(createColumn(defs[index], index));
         columnModel.moveColumn(columnModel.getColumnCount() - 1, position);
      } else if (!show && view >= 0) {
         columnModel.removeColumn(columnModel.getColumn(view));
      }
      resizeAndRepaint();
   }
}

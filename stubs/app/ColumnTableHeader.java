// Stand-in for the host's list table header: configurable columns plus the sort column, sorting a tree table on a header click.
package app;

import com.uvc.ModuleManager;
import com.uvc.ui.ConfigurableTableHeader;
import com.uvc.ui.table.CellStyle;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.table.ColumnDef;
import com.uvc.ui.tree.TreeTableModelBase;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/** The sort state is stored as "column,1|0" under the column settings key plus "Sort". */
public class ColumnTableHeader extends ConfigurableTableHeader {
   private int sortColumn = -1;
   private boolean ascending = true;

   /** manager and moduleType are not kept: nothing reads them. */
   public ColumnTableHeader(ColumnDef[] defs, ModuleManager manager, int moduleType) {
      super(defs);
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            int col = columnAtPoint(e.getPoint());
            if (SwingUtilities.isLeftMouseButton(e) && col >= 0 && getCursor().getType() != Cursor.E_RESIZE_CURSOR) {
               int index = columnModel.getColumn(col).getModelIndex();
               setSort(index, index != sortColumn || !ascending);
            }
         }
      });
   }

   /** Puts the header over the scroll pane, with a corner button listing the columns. */
   public void attachScrollPane(JScrollPane scrollPane) {
      scrollPane.setColumnHeaderView(this);
      JButton corner = new JButton("\u2026");
      corner.setMargin(new java.awt.Insets(0, 0, 0, 0));
      corner.setFocusable(false);
      corner.addActionListener(e -> {
         JPopupMenu menu = new JPopupMenu();
         fillHeadersMenu(menu);
         menu.show(corner, 0, corner.getHeight());
      });
      scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);
   }

   public void loadColumns(PreferenceProperties properties, String key) {
      loadColumnSettings(properties, key);
      String[] sort = properties.getValue(null, key + "Sort", "-1,1").split(",");
      try {
         sortColumn = Integer.parseInt(sort[0].trim());
         ascending = sort.length < 2 || !sort[1].trim().equals("0");
      } catch (NumberFormatException e) {
         sortColumn = -1;
      }
      updateSortState();
   }

   @Override
   public void saveColumns() {
      super.saveColumns();
      if (properties != null && key != null) {
         properties.setValue(null, key + "Sort", sortColumn + "," + (ascending ? 1 : 0));
      }
   }

   /** Drops a sort column that is no longer shown. */
   public void updateSortState() {
      if (sortColumn < -1 || sortColumn >= defs.length || sortColumn >= 0 && !hasColumn(sortColumn)) {
         sortColumn = -1;
      }
      resizeAndRepaint();
   }

   public int getSortColumn() {
      return sortColumn;
   }

   public boolean isSortAscending() {
      return ascending;
   }

   /** A record shown in the table changed: draw it again. */
   public void recordChanged(Object record) {
      if (getTable() != null) {
         getTable().repaint();
      }
   }

   /**
    * The value of a custom field column (past the fixed columns): part column - fixed of values,
    * which are '\r'-separated as shared.CustomFieldsManager keeps them. The invoice is not needed.
    */
   public Object getCustomFieldValue(int column, Object invoice, String values, CellStyle style) {
      String[] fields = values == null ? new String[0] : values.split("\r", -1);
      int index = column - defs.length;
      String text = index >= 0 && index < fields.length ? fields[index] : "";
      return new CellValue(text, style, text);
   }

   /** One radio item per column, then ascending and descending. */
   public void fillSortByMenu(JComponent menu) {
      menu.removeAll();
      ButtonGroup columns = new ButtonGroup();
      for (int i = 0; i < defs.length; i++) {
         final int index = i;
         JRadioButtonMenuItem item = new JRadioButtonMenuItem(defs[i].getMenuText(), i == sortColumn);
         item.addActionListener(e -> setSort(index, ascending));
         columns.add(item);
         menu.add(item);
      }
      menu.add(new JPopupMenu.Separator());
      ButtonGroup direction = new ButtonGroup();
      for (boolean up : new boolean[] {true, false}) {
         JRadioButtonMenuItem item = new JRadioButtonMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", up ? "Ascending" : "Descending"), up == ascending);
         item.setEnabled(sortColumn >= 0);
         item.addActionListener(e -> setSort(sortColumn, up));
         direction.add(item);
         menu.add(item);
      }
   }

   private void setSort(int column, boolean up) {
      sortColumn = column;
      ascending = up;
      if (column >= 0) {
         showColumn(column, true);
      }
      saveColumns();
      resizeAndRepaint();
      JTable table = getTable();
      if (column >= 0 && table != null && table.getModel() instanceof TreeTableModelBase) {
         // groups keep their order; the rows inside each group follow the column
         TreeTableModelBase model = (TreeTableModelBase)table.getModel();
         model.sort(column, up, false, false, true);
         model.fireTreeStructureChanged(model, new Object[] {model.getRoot()}, null, null);
      }
   }

   @Override
   protected Icon columnIcon(TableColumn column) {
      if (column.getModelIndex() == sortColumn) {
         return UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
      }
      return super.columnIcon(column);
   }
}

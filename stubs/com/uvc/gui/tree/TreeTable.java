// Stand-in for the host framework's tree table: a JTable whose rows are the shown rows of a JTree over the model.
package com.uvc.gui.tree;

import com.uvc.gui.TreeTableModel;
import com.uvc.gui.model.ChoiceValue;
import com.uvc.ui.table.CellStyle;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.table.ColumnDef;
import com.uvc.ui.tree.TreeColumnType;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Column 0 (class TreeColumnType) draws the tree: indentation, an expand handle that toggles on a
 * click, and a double click on a group row toggles it too. The table's and the tree's selections
 * are kept equal. Collapsed groups are remembered by name across rebuilds.
 */
public class TreeTable extends JTable implements MouseListener {
   private static final int INDENT = 16;
   private final JTree tree;
   private final TreeTableModel treeModel;
   private final Set<String> collapsed = new LinkedHashSet<>();
   private boolean expandByDefault = true;
   private boolean syncing;

   public TreeTable(TreeTableModel model, boolean rootVisible) {
      super(model);
      this.treeModel = model;
      this.tree = new JTree(model);
      tree.setSelectionModel(new DefaultTreeSelectionModel() {
         @Override
         protected void fireValueChanged(TreeSelectionEvent e) {
            // the table follows first, so the tree's listeners see both in step
            if (!syncing) {
               copySelection(false);
            }
            super.fireValueChanged(e);
         }
      });
      tree.setRootVisible(rootVisible);
      tree.setShowsRootHandles(true);
      tree.setRowHeight(16);
      tree.setLargeModel(true);
      tree.setExpandsSelectedPaths(false);
      model.setTable(this);
      getSelectionModel().addListSelectionListener(e -> {
         if (!syncing) {
            copySelection(true);
         }
      });
      setDefaultRenderer(Object.class, new CellRenderer(false));
      setDefaultRenderer(TreeColumnType.class, new CellRenderer(true));
   }

   /** Starts the mouse handling (expand handles, double click on groups, and on the space below the rows). */
   public void initialize() {
      setFillsViewportHeight(true);
      addMouseListener(this);
   }

   public JTree getTree() {
      return tree;
   }

   private void copySelection(boolean fromTable) {
      syncing = true;
      try {
         if (fromTable) {
            List<TreePath> paths = new ArrayList<>();
            for (int row : getSelectedRows()) {
               TreePath path = tree.getPathForRow(row);
               if (path != null) {
                  paths.add(path);
               }
            }
            tree.setSelectionPaths(paths.toArray(new TreePath[0]));
         } else {
            ListSelectionModel sm = getSelectionModel();
            sm.setValueIsAdjusting(true);
            sm.clearSelection();
            int[] rows = tree.getSelectionRows();
            if (rows != null) {
               for (int row : rows) {
                  if (row >= 0 && row < getRowCount()) {
                     sm.addSelectionInterval(row, row);
                  }
               }
            }
            sm.setValueIsAdjusting(false);
         }
      } finally {
         syncing = false;
      }
   }

   private void stopEdit() {
      if (isEditing()) {
         getCellEditor().cancelCellEditing();
      }
   }

   private void rowsChanged() {
      syncing = true;
      try {
         tableChanged(new TableModelEvent(getModel()));
      } finally {
         syncing = false;
      }
      copySelection(false);
   }

   /** Runs the model's structure event, then rebuilds the rows and selects the same nodes again. */
   public void rebuild(Runnable notifyTree) {
      stopEdit();
      TreePath[] selected = tree.getSelectionPaths();
      syncing = true;
      try {
         clearSelection();
         notifyTree.run();
         tree.clearSelection();
      } finally {
         syncing = false;
      }
      applyExpansion();
      List<Object> nodes = new ArrayList<>();
      if (selected != null) {
         for (TreePath p : selected) {
            nodes.add(p.getLastPathComponent());
         }
      }
      selectNodes(nodes.toArray());
   }

   private void applyExpansion() {
      stopEdit();
      expand(new TreePath(treeModel.getRoot()));
      rowsChanged();
   }

   private void expand(TreePath path) {
      TreeModel m = tree.getModel();
      Object node = path.getLastPathComponent();
      for (int i = 0; i < m.getChildCount(node); i++) {
         Object child = m.getChild(node, i);
         if (!m.isLeaf(child)) {
            TreePath p = path.pathByAddingChild(child);
            expand(p);
            if (collapsed.contains(child.toString())) {
               tree.collapsePath(p);
            } else {
               tree.expandPath(p);
            }
         }
      }
   }

   private void collectGroups(Object node, Set<String> names) {
      for (int i = 0; i < treeModel.getChildCount(node); i++) {
         Object child = treeModel.getChild(node, i);
         if (!treeModel.isLeaf(child)) {
            names.add(child.toString());
            collectGroups(child, names);
         }
      }
   }

   private void toggle(int row) {
      TreePath path = tree.getPathForRow(row);
      if (path == null || treeModel.isLeaf(path.getLastPathComponent())) {
         return;
      }
      stopEdit();
      String name = path.getLastPathComponent().toString();
      if (tree.isExpanded(path)) {
         tree.collapsePath(path);
         collapsed.add(name);
      } else {
         tree.expandPath(path);
         collapsed.remove(name);
      }
      rowsChanged();
   }

   /** The names of the collapsed groups, separated by ';'. */
   public String getCollapsedNodes() {
      return String.join(";", collapsed);
   }

   /**
    * Collapses the groups named in names (as getCollapsedNodes gives them) and expands the others;
    * with no names, groups follow the last resetView.
    */
   public void restoreCollapsedNodes(Object root, String names) {
      collapsed.clear();
      if (names != null) {
         for (String name : names.split(";")) {
            if (!name.isEmpty()) {
               collapsed.add(name);
            }
         }
      } else if (!expandByDefault) {
         collectGroups(root, collapsed);
      }
      applyExpansion();
   }

   /** Ends editing, clears the selection (the module always asks that) and sets whether groups open expanded. */
   public void resetView(boolean clearSelection, boolean expandGroups) {
      stopEdit();
      clearSelection();
      expandByDefault = expandGroups;
      scrollRectToVisible(new Rectangle(0, 0, 1, 1));
   }

   public void selectNodes(Object[] nodes) {
      ListSelectionModel sm = getSelectionModel();
      sm.setValueIsAdjusting(true);
      sm.clearSelection();
      int first = -1;
      for (Object node : nodes) {
         int row = treeModel.findRow(node, 0);
         if (row >= 0) {
            sm.addSelectionInterval(row, row);
            first = first < 0 ? row : first;
         }
      }
      sm.setValueIsAdjusting(false);
      if (first >= 0) {
         scrollRectToVisible(getCellRect(first, 0, true));
      }
   }

   public void selectRow(int row) {
      if (row < 0 || row >= getRowCount()) {
         clearSelection();
         return;
      }
      setRowSelectionInterval(row, row);
      scrollRectToVisible(getCellRect(row, 0, true));
   }

   public void updateRowHeight(int rowHeight, int minimum) {
      setRowHeight(Math.max(rowHeight, minimum));
   }

   public void showHorizontalLines(boolean show) {
      setShowHorizontalLines(show);
   }

   public void showVerticalLines(boolean show) {
      setShowVerticalLines(show);
   }

   public boolean isInlineEditing() {
      return isEditing();
   }

   /** True when some cell of the row can be edited. */
   public boolean isEditableRow(int row) {
      for (int c = 0; row >= 0 && row < getRowCount() && c < treeModel.getColumnCount(); c++) {
         if (treeModel.isCellEditable(row, c)) {
            return true;
         }
      }
      return false;
   }

   private int depth(TreePath path) {
      return path.getPathCount() - (tree.isRootVisible() ? 1 : 2);
   }

   /** A group row's tree cell is drawn again from its column to the row's end, so the name shows whole. */
   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      int col = -1;
      for (int c = 0; c < getColumnCount() && col < 0; c++) {
         col = getColumnClass(c) == TreeColumnType.class ? c : -1;
      }
      Rectangle clip = g.getClipBounds();
      int first = rowAtPoint(clip.getLocation());
      for (int row = Math.max(first, 0); col >= 0 && first >= 0 && row < getRowCount(); row++) {
         Rectangle r = getCellRect(row, col, true);
         if (r.y > clip.y + clip.height) {
            break;
         }
         TreePath path = tree.getPathForRow(row);
         if (path != null && !treeModel.isLeaf(path.getLastPathComponent())) {
            Component c = prepareRenderer(getCellRenderer(row, col), row, col);
            SwingUtilities.paintComponent(g, c, this, r.x, r.y, getWidth() - r.x, r.height - getRowMargin());
         }
      }
   }

   /** The row whose expand handle is under the mouse, or -1. */
   private int handleRow(MouseEvent e) {
      int row = rowAtPoint(e.getPoint());
      int col = columnAtPoint(e.getPoint());
      if (row < 0 || col < 0 || getColumnClass(col) != TreeColumnType.class) {
         return -1;
      }
      TreePath path = tree.getPathForRow(row);
      int x = e.getX() - getCellRect(row, col, false).x - 2 - INDENT * depth(path);
      return x >= 0 && x < INDENT && !treeModel.isLeaf(path.getLastPathComponent()) ? row : -1;
   }

   @Override
   public void mousePressed(MouseEvent e) {
      int row = handleRow(e);
      if (row >= 0 && SwingUtilities.isLeftMouseButton(e)) {
         toggle(row);
      }
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      int row = rowAtPoint(e.getPoint());
      if (e.getClickCount() == 2 && row >= 0 && handleRow(e) < 0 && SwingUtilities.isLeftMouseButton(e)) {
         toggle(row);
      }
   }

   @Override
   public void mouseReleased(MouseEvent e) {
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
   }

   /** For tests: when set, the export writes there instead of asking for a file name. */
   public static File exportFileAnswer;

   /** Asks for a file name and writes the shown rows and columns there as an .xls workbook. */
   public void exportToExcel(Component parent, JRootPane glass) {
      File file = exportFileAnswer;
      if (file == null) {
         JFileChooser chooser = new JFileChooser();
         chooser.setFileFilter(new FileNameExtensionFilter("Spreadsheet (*.xls)", "xls"));
         if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
         }
         file = chooser.getSelectedFile();
      }
      if (!file.getName().toLowerCase().endsWith(".xls")) {
         file = new File(file.getPath() + ".xls");
      }
      Component busy = glass == null ? this : glass;
      busy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try (OutputStream out = new FileOutputStream(file)) {
         writeWorkbook(out);
      } catch (IOException ex) {
         JOptionPane.showMessageDialog(parent, ex.getMessage(), file.getName(), JOptionPane.ERROR_MESSAGE);
      } finally {
         busy.setCursor(null);
      }
   }

   /** Writes the shown rows (groups included) and columns as an .xls workbook. */
   private void writeWorkbook(OutputStream out) throws IOException {
      try (HSSFWorkbook book = new HSSFWorkbook()) {
         HSSFSheet sheet = book.createSheet("Sheet1");
         HSSFFont boldFont = book.createFont();
         boldFont.setBold(true);
         HSSFCellStyle bold = book.createCellStyle();
         bold.setFont(boldFont);
         HSSFCellStyle date = book.createCellStyle();
         date.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
         HSSFCellStyle money = book.createCellStyle();
         money.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0.00"));
         HSSFRow header = sheet.createRow(0);
         for (int c = 0; c < getColumnCount(); c++) {
            TableColumn column = getColumnModel().getColumn(c);
            Object id = column.getIdentifier();
            String title = column.getHeaderValue() == null ? "" : column.getHeaderValue().toString();
            if (title.isEmpty() && id instanceof ColumnDef) {
               title = ((ColumnDef)id).getExportText();
            }
            HSSFCell cell = header.createCell(c);
            cell.setCellValue(title);
            cell.setCellStyle(bold);
            sheet.setColumnWidth(c, Math.min(255 * 256, column.getWidth() * 40));
         }
         for (int r = 0; r < getRowCount(); r++) {
            HSSFRow row = sheet.createRow(r + 1);
            TreePath path = tree.getPathForRow(r);
            boolean group = !treeModel.isLeaf(path.getLastPathComponent());
            for (int c = 0; c < getColumnCount(); c++) {
               Object v = getValueAt(r, c);
               String text = v == null ? "" : v.toString();
               if (text.isEmpty()) {
                  continue;
               }
               Object value = v instanceof ChoiceValue ? ((ChoiceValue)v).value : v;
               HSSFCell cell = row.createCell(c);
               if (value instanceof Date) {
                  cell.setCellValue((Date)value);
                  cell.setCellStyle(date);
               } else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
                  cell.setCellValue(((Number)value).doubleValue());
                  cell.setCellStyle(money);
               } else {
                  boolean treeColumn = getColumnClass(c) == TreeColumnType.class;
                  cell.setCellValue(treeColumn ? "   ".repeat(Math.max(depth(path), 0)) + text : text);
                  if (group) {
                     cell.setCellStyle(bold);
                  }
               }
            }
         }
         book.write(out);
      }
   }

   /** Draws CellValue text with its style's colours and icon; the tree column adds indent and handle. */
   static class CellRenderer extends JLabel implements TableCellRenderer {
      private final boolean treeColumn;

      CellRenderer(boolean treeColumn) {
         this.treeColumn = treeColumn;
         setOpaque(true);
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object v, boolean selected, boolean focus, int row, int col) {
         CellStyle style = v instanceof CellValue ? ((CellValue)v).style
            : v instanceof com.uvc.ui.tree.GroupNode ? ((com.uvc.ui.tree.GroupNode)v).style : null;
         setText(v == null ? "" : v.toString());
         Color bg = style == null ? null : style.background;
         setBackground(selected ? table.getSelectionBackground() : bg != null && bg.getAlpha() > 0 ? bg : table.getBackground());
         setForeground(selected || style == null || style.foreground == null ? (selected ? table.getSelectionForeground() : table.getForeground()) : style.foreground);
         Font font = style != null && style.font != null ? style.font : table.getFont();
         setFont(style != null && style.folder ? font.deriveFont(Font.BOLD) : font);
         Object id = table.getColumnModel().getColumn(col).getIdentifier();
         setHorizontalAlignment(id instanceof ColumnDef ? ((ColumnDef)id).align : LEADING);
         Icon icon = style == null ? null : style.icon;
         int left = 2;
         if (treeColumn && table instanceof TreeTable) {
            TreeTable tt = (TreeTable)table;
            TreePath path = tt.tree.getPathForRow(row);
            if (path != null) {
               left += INDENT * tt.depth(path);
               Icon handle = tt.treeModel.isLeaf(path.getLastPathComponent()) ? null
                  : UIManager.getIcon(tt.tree.isExpanded(path) ? "Tree.expandedIcon" : "Tree.collapsedIcon");
               icon = handle == null ? icon : new HandleIcon(handle, icon);
            }
         }
         setIcon(icon);
         setBorder(BorderFactory.createEmptyBorder(0, left, 0, 2));
         return this;
      }
   }

   /** An expand handle in a fixed slot, then the row's own icon. */
   private static class HandleIcon implements Icon {
      private final Icon handle;
      private final Icon icon;

      HandleIcon(Icon handle, Icon icon) {
         this.handle = handle;
         this.icon = icon;
      }

      @Override
      public int getIconWidth() {
         return INDENT + (icon == null ? 0 : icon.getIconWidth());
      }

      @Override
      public int getIconHeight() {
         return Math.max(handle == null ? 0 : handle.getIconHeight(), icon == null ? 0 : icon.getIconHeight());
      }

      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
         int h = getIconHeight();
         if (handle != null) {
            handle.paintIcon(c, g, x + (INDENT - handle.getIconWidth()) / 2, y + (h - handle.getIconHeight()) / 2);
         }
         if (icon != null) {
            icon.paintIcon(c, g, x + INDENT, y + (h - icon.getIconHeight()) / 2);
         }
      }
   }
}

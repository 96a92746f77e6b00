// Stand-in for the host framework's tree table model base: group nodes as a tree, the table's rows from its tree.
package com.uvc.ui.tree;

import com.uvc.gui.TreeTableModel;
import com.uvc.gui.model.ChoiceValue;
import com.uvc.gui.tree.TreeTable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public abstract class TreeTableModelBase extends AbstractTableModel implements TreeTableModel {
   private final GroupNode root;
   private final List<TreeModelListener> listeners = new ArrayList<>();
   private TreeTable table;

   public TreeTableModelBase(GroupNode root) {
      this.root = root;
   }

   public abstract Object getValueAt(Object node, int column);

   public abstract boolean isCellEditable(Object node, int column);

   public abstract void setValueAt(Object value, Object node, int column);

   @Override
   public void setTable(TreeTable table) {
      this.table = table;
   }

   @Override
   public Object getRoot() {
      return root;
   }

   @Override
   public Object getChild(Object parent, int index) {
      return ((GroupNode)parent).getChildren().get(index);
   }

   @Override
   public int getChildCount(Object parent) {
      return parent instanceof GroupNode ? ((GroupNode)parent).getChildren().size() : 0;
   }

   @Override
   public boolean isLeaf(Object node) {
      return !(node instanceof GroupNode);
   }

   @Override
   public int getIndexOfChild(Object parent, Object child) {
      return parent instanceof GroupNode ? ((GroupNode)parent).getChildren().indexOf(child) : -1;
   }

   @Override
   public void valueForPathChanged(TreePath path, Object value) {
      setValueAt(value, path.getLastPathComponent(), 0);
   }

   @Override
   public void addTreeModelListener(TreeModelListener l) {
      listeners.add(l);
   }

   @Override
   public void removeTreeModelListener(TreeModelListener l) {
      listeners.remove(l);
   }

   /** Tells the tree, then the table rebuilds its rows keeping collapsed groups and selected nodes. */
   public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
      TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
      Runnable notify = () -> {
         for (TreeModelListener l : new ArrayList<>(listeners)) {
            l.treeStructureChanged(event);
         }
      };
      if (table != null) {
         table.rebuild(notify);
      } else {
         notify.run();
      }
   }

   @Override
   public int getRowCount() {
      return table == null ? 0 : table.getTree().getRowCount();
   }

   private Object nodeAt(int row) {
      TreePath path = table == null ? null : table.getTree().getPathForRow(row);
      return path == null ? null : path.getLastPathComponent();
   }

   @Override
   public Object getValueAt(int row, int column) {
      return getValueAt(nodeAt(row), column);
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return isCellEditable(nodeAt(row), column);
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      setValueAt(value, nodeAt(row), column);
   }

   @Override
   public int getViewMode() {
      for (int c = 0; c < getColumnCount(); c++) {
         if (getColumnClass(c) == TreeColumnType.class) {
            return c;
         }
      }
      return -1;
   }

   @Override
   public int findRow(Object node, int from) {
      if (node == null || table == null) {
         return -1;
      }
      JTree tree = table.getTree();
      for (int row = Math.max(from, 0); row < tree.getRowCount(); row++) {
         if (tree.getPathForRow(row).getLastPathComponent() == node) {
            return row;
         }
      }
      return -1;
   }

   /** The key a node sorts by: a group's name when group is set, else the cell value. */
   public Object getSortValue(Object node, int column, boolean ascending, boolean group) {
      return group && node instanceof GroupNode ? node.toString() : getValueAt(node, column);
   }

   /**
    * Orders the children of every group: groups first (by name when sortGroups is set), then rows
    * by their sort value in column. Text compares ignoring case (no caller asks for caseSensitive).
    */
   public void sort(int column, boolean ascending, boolean caseSensitive, boolean sortGroups, boolean groupsAscending) {
      sort(root, column, ascending, sortGroups, groupsAscending);
   }

   private void sort(GroupNode parent, int column, boolean ascending, boolean sortGroups, boolean groupsAscending) {
      List<Object> groups = new ArrayList<>();
      List<Object> rows = new ArrayList<>();
      for (Object o : parent.getChildren()) {
         (o instanceof GroupNode ? groups : rows).add(o);
      }
      if (sortGroups) {
         order(groups, column, groupsAscending, true);
      }
      order(rows, column, ascending, false);
      parent.getChildren().clear();
      parent.getChildren().addAll(groups);
      parent.getChildren().addAll(rows);
      for (Object g : groups) {
         sort((GroupNode)g, column, ascending, sortGroups, groupsAscending);
      }
   }

   private void order(List<Object> nodes, int column, boolean ascending, boolean group) {
      Map<Object, Object> keys = new IdentityHashMap<>();
      for (Object n : nodes) {
         keys.put(n, getSortValue(n, column, ascending, group));
      }
      Comparator<Object> c = (a, b) -> compareKeys(keys.get(a), keys.get(b));
      nodes.sort(ascending ? c : c.reversed());
   }

   private static int rank(Object key) {
      return key instanceof SortPlaceholder ? ((SortPlaceholder)key).rank : 0;
   }

   /** Values of one comparable kind (numbers, dates) by value, anything else by its text. */
   private static int compareKeys(Object a, Object b) {
      if (a instanceof SortPlaceholder || b instanceof SortPlaceholder) {
         return Integer.compare(rank(a), rank(b));
      }
      Object x = a instanceof ChoiceValue ? ((ChoiceValue)a).value : a;
      Object y = b instanceof ChoiceValue ? ((ChoiceValue)b).value : b;
      if (x instanceof Comparable && !(x instanceof String) && y != null && x.getClass() == y.getClass()) {
         return ((Comparable)x).compareTo(y);
      }
      String s = a == null ? "" : a.toString();
      String t = b == null ? "" : b.toString();
      return s.compareToIgnoreCase(t);
   }
}

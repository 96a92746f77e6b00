// Stand-in for the host framework's tree table model: a tree model that is also the table's model.
package com.uvc.gui;

import com.uvc.gui.tree.TreeTable;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel, TableModel {
   /** The model column drawn as the tree. */
   int getViewMode();

   void setTable(TreeTable table);

   /** The table row showing node, looking from row from on; -1 when it is not shown. */
   int findRow(Object node, int from);
}

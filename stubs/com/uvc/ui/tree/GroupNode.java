// Stand-in for the host framework's tree group node: a named row holding child rows.
package com.uvc.ui.tree;

import com.uvc.ui.table.CellStyle;
import java.util.ArrayList;
import java.util.List;

public class GroupNode extends com.uvc.gui.tree.GroupNode {
   private final String name;
   private final GroupNode parent;
   private final List children = new ArrayList();
   public CellStyle style;

   /** The parent is only remembered; the caller adds the node to a child list. */
   public GroupNode(String name, GroupNode parent) {
      this.name = name;
      this.parent = parent;
   }

   public List getChildren() {
      return children;
   }

   public GroupNode getParentGroup() {
      return parent;
   }

   @Override
   public String toString() {
      return name;
   }
}

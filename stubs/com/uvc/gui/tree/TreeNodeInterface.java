// Stand-in for the host framework's tree row interface: the row's cell and its parent group.
package com.uvc.gui.tree;

public interface TreeNodeInterface {
   Object getNode();

   TreeParentInfo getParentInfo();
}

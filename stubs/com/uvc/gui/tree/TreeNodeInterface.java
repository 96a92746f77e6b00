// Stand-in for the host framework's tree row interface: marks an object as a row of a tree table.
package com.uvc.gui.tree;

public interface TreeNodeInterface {
}

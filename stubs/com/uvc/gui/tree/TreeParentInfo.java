// Stand-in for the host framework's tree parent marker: what a tree row's parent is.
package com.uvc.gui.tree;

public interface TreeParentInfo {
}

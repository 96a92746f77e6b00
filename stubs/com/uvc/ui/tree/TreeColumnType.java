// Stand-in for the host framework's tree column marker: the column class a tree table draws as the tree.
package com.uvc.ui.tree;

public final class TreeColumnType {
   private TreeColumnType() {
   }
}

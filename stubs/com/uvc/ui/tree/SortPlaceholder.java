// Stand-in for the host framework's sort key placeholder: sorts above (rank > 0) or below (rank < 0) any other key.
package com.uvc.ui.tree;

public class SortPlaceholder {
   final int rank;

   public SortPlaceholder(int rank) {
      this.rank = rank;
   }
}

// Stand-in for the host framework's sort key placeholder: compares greater (rank > 0) or smaller (rank < 0) than any other key.
package com.uvc.ui.tree;

public class SortPlaceholder {
   final int rank;

   public SortPlaceholder(int rank) {
      this.rank = rank;
   }
}

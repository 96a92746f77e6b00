// Stand-in for the host framework's list combo model: a mutable combo model holding the given items.
package com.uvc.ui;

import java.util.ArrayList;
import javax.swing.DefaultComboBoxModel;

public class ListComboModel extends DefaultComboBoxModel<Object> {
   /** Without selectFirst nothing is selected at first. */
   public ListComboModel(String[] items, boolean selectFirst) {
      super((Object[]) items);
      if (!selectFirst) {
         setSelectedItem(null);
      }
   }

   public ListComboModel(ArrayList items) {
      super(items.toArray());
   }
}

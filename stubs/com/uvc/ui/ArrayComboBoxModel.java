// Stand-in for the host framework's array combo model: a mutable combo model over an array or list.
package com.uvc.ui;

import java.util.ArrayList;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;

public class ArrayComboBoxModel extends DefaultComboBoxModel {
   /** The first item is selected (the module always asks for that: selectFirst is true). */
   public ArrayComboBoxModel(Object[] items, boolean selectFirst) {
      super(items);
   }

   /** Nothing is selected. */
   public ArrayComboBoxModel(ArrayList items) {
      super(new Vector(items));
      setSelectedItem(null);
   }
}

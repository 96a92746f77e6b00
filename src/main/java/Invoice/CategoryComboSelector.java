/*
 * Rebuilds the combo's model on every call, one checkable item per category in array order. A null
 * category array gives an empty model.
 */
package Invoice;

import com.uvc.data.CategoryData;
import com.uvc.ui.table.CheckableItem;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Fills the in-place category combo: one checkable item per category, checked when the invoice's
 * comma-separated category links name it.
 */
final class CategoryComboSelector {
   static final CategoryComboSelector comboSelector = new CategoryComboSelector();

   void selectByText(JComboBox box, CategoryData[] categories, String text) {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      if (categories != null) {
         for (CategoryData category : categories) {
            boolean checked = false;
            for (String name : text.split(",")) {
               // Trimming lets the text "Red, Blue" check a category shown as Blue, and |= keeps
               // the item checked once any name has matched.
               checked |= name.trim().equals(category.toString());
            }
            model.addElement(new CheckableItem(category.toString(), checked));
         }
      }
      // A new model selects its first element. The cell starts with no pick, so leaving it
      // writes nothing.
      model.setSelectedItem(null);
      box.setModel(model);
   }
}

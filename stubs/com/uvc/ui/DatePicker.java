// Stand-in for the host framework's date picker: a DateField with an optional check box that switches the date on.
package com.uvc.ui;

import java.awt.BorderLayout;
import java.util.Calendar;
import javax.swing.JCheckBox;

public class DatePicker extends DateField {
   private final JCheckBox checkBox = new JCheckBox();
   private boolean showCheckBox;

   public DatePicker() {
      checkBox.setSelected(true);
      checkBox.addItemListener(e -> textField.setEnabled(isEnabled() && checkBox.isSelected()));
   }

   /** With the box shown and unchecked, the date is off and getCalendar gives null. */
   public void setShowCheckBox(boolean show) {
      showCheckBox = show;
      if (show) {
         add(checkBox, BorderLayout.WEST);
      } else {
         remove(checkBox);
      }
      textField.setEnabled(isEnabled() && (!show || checkBox.isSelected()));
      revalidate();
   }

   @Override
   public Calendar getCalendar() {
      return showCheckBox && !checkBox.isSelected() ? null : super.getCalendar();
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      checkBox.setEnabled(enabled);
      textField.setEnabled(enabled && (!showCheckBox || checkBox.isSelected()));
   }

   public boolean validateDate(boolean emptyOk, boolean showMessage, boolean focus, String fieldName) {
      return showCheckBox && !checkBox.isSelected() || validateDate(emptyOk, showMessage, focus, fieldName, null, null);
   }
}

// Stand-in for the host framework's date picker: a DateField (its optional check box is never shown here).
package com.uvc.ui;

public class DatePicker extends DateField {
   /** The module only hides the box (false) and switches the dates with a check box of its own. */
   public void setShowCheckBox(boolean show) {
   }

   public boolean validateDate(boolean emptyOk, boolean showMessage, boolean focus, String fieldName) {
      return validateDate(emptyOk, showMessage, focus, fieldName, null, null);
   }
}

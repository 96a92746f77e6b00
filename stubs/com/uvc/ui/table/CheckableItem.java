// Stand-in for the host framework's checkable combo item: a name with a checked state.
package com.uvc.ui.table;

public class CheckableItem {
   private final String text;
   private boolean checked;

   public CheckableItem(String text, boolean checked) {
      this.text = text;
      this.checked = checked;
   }

   public boolean isChecked() {
      return checked;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   @Override
   public String toString() {
      return text;
   }
}

// Stand-in for the host framework's checkable combo item: a name with a checked state.
package com.uvc.ui.table;

public class CheckableItem {
   private final String text;
   private final boolean checked;

   public CheckableItem(String text, boolean checked) {
      this.text = text;
      this.checked = checked;
   }

   public boolean isChecked() {
      return checked;
   }

   @Override
   public String toString() {
      return text;
   }
}

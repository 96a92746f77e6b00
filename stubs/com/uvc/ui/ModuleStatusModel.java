// Stand-in for the host framework's status combo model: a ListComboModel of status texts.
package com.uvc.ui;

public class ModuleStatusModel extends ListComboModel {
   public ModuleStatusModel(String[] statusTexts, boolean selectFirst) {
      super(statusTexts, selectFirst);
   }
}

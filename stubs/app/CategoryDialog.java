// Stand-in for the host's category dialog of the main view: the shared category chooser for the selected items.
package app;

import com.uvc.ModuleManager;
import com.uvc.data.CategoryData.ViewType;
import java.awt.Frame;
import shared.CategoryLookupDialog;

public class CategoryDialog extends CategoryLookupDialog {
   public CategoryDialog(Frame owner, boolean modal, ViewType view, String[] selected, ModuleManager application) {
      super(owner, modal, view, selected, application);
   }
}

// Stand-in for the host's category drop-down of the main view: the shared category toolbar button.
package app;

import com.uvc.ModuleManager;
import com.uvc.data.CategoryData.ViewType;
import java.awt.event.ActionListener;
import javax.swing.Action;
import shared.CategoryToolbarButton;

public class CategoryDropDownButton extends CategoryToolbarButton {
   public CategoryDropDownButton(Action action, String command, ActionListener listener, ModuleManager application, ViewType view) {
      super(action, command, listener, application, view);
   }
}

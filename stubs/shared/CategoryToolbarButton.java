// Stand-in for the host's category toolbar button: a menu with the category action and one item per category.
package shared;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.data.CategoryData.ViewType;
import com.uvc.ui.ToolbarButton;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CategoryToolbarButton extends ToolbarButton {
   private final Action action;
   private final String command;
   private final ActionListener listener;
   private CategoryData[] categories = new CategoryData[0];

   /** A click opens the menu: action first, then the categories, each firing command + name to listener. */
   public CategoryToolbarButton(Action action, String command, ActionListener listener, AbstractApplication application, ViewType view) {
      this.action = action;
      this.command = command;
      this.listener = listener;
      setAction(action);
      setCategories(CategoryData.load(application.getGlobalPool(), application.getGlobalPool().getUserIDCode()));
   }

   public void setCategories(CategoryData[] categories) {
      this.categories = categories == null ? new CategoryData[0] : categories;
   }

   /** The menu shown on click (built anew each time). */
   public JPopupMenu getPopupMenu() {
      JPopupMenu menu = new JPopupMenu();
      menu.add(new JMenuItem(action));
      if (categories.length > 0) {
         menu.addSeparator();
      }
      for (CategoryData c : categories) {
         JMenuItem item = new JMenuItem(c.name, CategoryData.getIcon(new CategoryData[]{c}, 10));
         item.addActionListener(e -> listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command + c.name)));
         menu.add(item);
      }
      return menu;
   }

   @Override
   protected void fireActionPerformed(ActionEvent e) {
      getPopupMenu().show(this, 0, getHeight());
   }
}

// Stand-in for the host framework's contract of a module that gives the host menus, toolbar and quick links.
package com.uvc.module;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;

public interface ModuleActionComponentInterface {
   enum ParentType { MENUBAR, VIEW, MAIN_TOOLBAR, TOOLBARS, DEFAULT }

   enum LoadingPhase { PHASE1 }

   /** ModuleActionComponentData items: MENUBAR ones become top-level menus, VIEW ones go in the View menu. */
   List setupMainMenuItems(LoadingPhase phase);

   /** ModuleActionComponentData items: MAIN_TOOLBAR ones go in the host's toolbar. */
   List setupToolbarItems(LoadingPhase phase);

   /** Called as a menu opens: VIEW for the host's View menu, DEFAULT for a module menu. */
   void updateUIMainMenu(JMenu menu, ParentType type);

   void setupQuickLinks(JPanel panel, int gap);
}

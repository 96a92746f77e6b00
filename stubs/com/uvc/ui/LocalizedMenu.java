// Stand-in for the host framework's localized menu: text from a bundle, refreshed by its handler when opened.
package com.uvc.ui;

import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.utils.LocaleUtils;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * When the menu opens, a handler that is a ModuleActionComponentInterface gets
 * updateUIMainMenu(this, DEFAULT), so it can fill or enable the items first.
 */
public class LocalizedMenu extends JMenu {
   private Object menuHandler;

   /** With mnemonic set, the mnemonic is read from the key cmd + ".MNEMONIC". */
   public LocalizedMenu(String bundle, String key, String cmd, boolean mnemonic) {
      super(LocaleUtils.getString(bundle, key));
      if (cmd != null) {
         setActionCommand(cmd);
         if (mnemonic) {
            setMnemonic(LocaleUtils.getMnemonic(cmd, ".MNEMONIC"));
         }
      }
      addMenuListener(new MenuListener() {
         public void menuSelected(MenuEvent e) {
            if (menuHandler instanceof ModuleActionComponentInterface) {
               ((ModuleActionComponentInterface) menuHandler).updateUIMainMenu(LocalizedMenu.this,
                     ModuleActionComponentInterface.ParentType.DEFAULT);
            }
         }

         public void menuDeselected(MenuEvent e) {
         }

         public void menuCanceled(MenuEvent e) {
         }
      });
   }

   public void setMenuHandler(Object handler) {
      this.menuHandler = handler;
   }
}

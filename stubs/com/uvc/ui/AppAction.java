// Stand-in for the host framework's action class: a localized Swing action that forwards its command.
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;

/**
 * Name is the bundle text of key, tooltip the text of tipKey (or the name when tipKey is null or
 * missing), action command the given command (the key when null). actionPerformed passes an event
 * carrying that same command string to the listener.
 */
public class AppAction extends AbstractAction {
   private final ActionListener listener;

   public AppAction(String bundle, String key, String tipKey, String cmd, ActionListener listener) {
      String name = LocaleUtils.getString(bundle, key);
      String tip = tipKey == null ? name : LocaleUtils.getString(bundle, tipKey);
      putValue(NAME, name);
      putValue(SHORT_DESCRIPTION, tip.equals(tipKey) ? name : tip);
      putValue(ACTION_COMMAND_KEY, cmd != null ? cmd : key);
      this.listener = listener;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (listener != null) {
         listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), (String) getValue(ACTION_COMMAND_KEY), e.getWhen(),
               e.getModifiers()));
      }
   }

   public static AppAction createAction(String bundle, String key, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, null, cmd, listener);
   }

   public static AppAction createTitledAction(String bundle, String key, String tipKey, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, tipKey, cmd, listener);
   }

   /** The three flags are display options of the host's menus; the stand-in has no use for them. */
   public static AppAction createMenuAction(String bundle, String key, String tipKey, String cmd, ActionListener listener,
         boolean f1, boolean f2, boolean f3) {
      return new AppAction(bundle, key, tipKey, cmd, listener);
   }

   public static AppAction createLabelAction(String bundle, String key, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, null, cmd, listener);
   }
}

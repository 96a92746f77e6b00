// Stand-in for the host framework's action factory: builds AppAction objects.
package com.uvc.ui;

import java.awt.event.ActionListener;
import javax.swing.Action;

public class ActionFactory {
   public static Action createAction(String bundle, String key, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, null, cmd, listener);
   }

   public static Action createAction(String bundle, String key, String tipKey, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, tipKey, cmd, listener);
   }

   public static Action createAction(String bundle, String key, String tipKey, String cmd, ActionListener listener,
         boolean f1, boolean f2, boolean f3) {
      return new AppAction(bundle, key, tipKey, cmd, listener);
   }

   public static Action createLinkAction(String bundle, String key, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, null, cmd, listener);
   }

   public static Action createLinkAction(String bundle, String key, String tipKey, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, tipKey, cmd, listener);
   }

   public static Action create(String bundle, String key, String cmd, ActionListener listener) {
      return new AppAction(bundle, key, null, cmd, listener);
   }
}

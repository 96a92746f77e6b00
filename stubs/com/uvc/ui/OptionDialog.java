// Stand-in for the host framework's option dialogs: JOptionPane prompts that report their answer to a listener.
package com.uvc.ui;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.function.ToIntFunction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The one dialog helper; AppOptionPane, MessageBox and gui.MessagePane are this class under other
 * names. Prompts run on the event thread. getFrameForComponent is JOptionPane's.
 */
public class OptionDialog extends JOptionPane {
   /**
    * For tests: when set, no dialog shows; it gets each message text and returns the answer
    * (JOptionPane codes: YES_OPTION 0, NO_OPTION 1, CANCEL_OPTION 2). null shows real dialogs.
    */
   public static ToIntFunction<String> autoAnswer;

   /** Modal prompt, then listener.handleAction(command, answer). */
   public static void showConfirm(Component owner, String message, String title, int optionType, int messageType,
         int command, DialogResultListener listener, boolean unused) {
      listener.handleAction(command, ask(owner, message, title, optionType, messageType, false));
   }

   /** Same as showConfirm. */
   public static void showOptionDialog(Component owner, String message, String title, int optionType, int messageType,
         int command, DialogResultListener listener, boolean unused) {
      showConfirm(owner, message, title, optionType, messageType, command, listener, unused);
   }

   /**
    * Returns at once; the prompt shows later on the event thread and then calls the listener. An
    * option type beyond JOptionPane's (such as 20) is Yes/No/Cancel.
    */
   public static void showAsyncDialog(Component owner, String message, String title, int optionType, int messageType,
         int command, DialogResultListener listener, boolean unused) {
      SwingUtilities.invokeLater(() -> showConfirm(owner, message, title, optionType, messageType, command, listener, unused));
   }

   public static int showConfirmDialog(Component owner, Object message, String title, int optionType) {
      return ask(owner, String.valueOf(message), title, optionType, QUESTION_MESSAGE, false);
   }

   public static void showMessage(Component owner, String message, String title, int messageType, boolean unused) {
      ask(owner, message, title, DEFAULT_OPTION, messageType, true);
   }

   public static void show(Component owner, String message, String title, int messageType, boolean unused) {
      ask(owner, message, title, DEFAULT_OPTION, messageType, true);
   }

   private static int ask(Component owner, String message, String title, int optionType, int messageType, boolean plain) {
      if (autoAnswer != null) {
         return autoAnswer.applyAsInt(message);
      }
      if (!SwingUtilities.isEventDispatchThread()) {
         int[] result = {CLOSED_OPTION};
         try {
            SwingUtilities.invokeAndWait(() -> result[0] = ask(owner, message, title, optionType, messageType, plain));
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
         }
         return result[0];
      }
      // Messages with HTML tags (such as <br>) only render as HTML inside <html>, with <br> for line breaks.
      String text = message != null && message.contains("<") && !message.startsWith("<html>") ? "<html>" + message.replace("\n", "<br>") + "</html>" : message;
      if (plain) {
         JOptionPane.showMessageDialog(owner, text, title, messageType);
         return OK_OPTION;
      }
      int type = optionType > OK_CANCEL_OPTION ? YES_NO_CANCEL_OPTION : optionType;
      return JOptionPane.showConfirmDialog(owner, text, title, type, messageType);
   }
}

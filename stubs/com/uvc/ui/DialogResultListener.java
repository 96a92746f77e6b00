// Stand-in for the host framework's dialog callback: told the command and the dialog's answer.
package com.uvc.ui;

public interface DialogResultListener {
   /** result is the JOptionPane answer: 0 yes/OK, 1 no, 2 cancel, -1 closed. */
   void handleAction(int command, int result);
}

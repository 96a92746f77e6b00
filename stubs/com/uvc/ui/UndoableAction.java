// Stand-in for the host framework's undoable action: a dialog callback under the name runAction.
package com.uvc.ui;

public interface UndoableAction extends DialogResultListener {
   void runAction(int command, int result);

   @Override
   default void handleAction(int command, int result) {
      runAction(command, result);
   }
}

// Stand-in for the host framework's background task: run() off the event thread, then runSwingUpdate() on it.
package com.uvc.ui;

public interface BackgroundTask extends Runnable {
   default void runSwingUpdate() {
   }
}

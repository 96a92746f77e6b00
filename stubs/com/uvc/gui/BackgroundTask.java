// Stand-in for the host framework's gui BackgroundTask: the same task as com.uvc.ui.BackgroundTask.
package com.uvc.gui;

public interface BackgroundTask extends com.uvc.ui.BackgroundTask {
}

// Stand-in for the host framework's SwingTask: the same task as BackgroundTask under another name.
package com.uvc.ui;

public interface SwingTask extends BackgroundTask {
}

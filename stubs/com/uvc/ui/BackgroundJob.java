// Stand-in for the host framework's BackgroundJob: the same task as BackgroundTask under another name.
package com.uvc.ui;

public interface BackgroundJob extends BackgroundTask {
}

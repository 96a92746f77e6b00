// Stand-in for the host framework's completion signal: the same latch as SyncFlag under another name.
package com.uvc;

public class CompletionSignal extends SyncFlag {
}

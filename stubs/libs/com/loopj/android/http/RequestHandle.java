// Stands in for android-async-http's RequestHandle, written from ACFileManager, its only caller.
package com.loopj.android.http;

public class RequestHandle {
    volatile boolean cancelled;

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }
}

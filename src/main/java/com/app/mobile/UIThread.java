package com.app.mobile;

import androidx.annotation.Keep;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Runs the engine's tasks on the UI thread; the engine posts them by handle. */
public final class UIThread {
    /** The engine's worker pool, made at start-up and shut down at exit. */
    public static ScheduledThreadPoolExecutor executor;

    private UIThread() {
    }

    public static native void runTask(long handle);

    public static native void runPendingTask(long handle);

    public static native void runQueued();

    @Keep
    public static void post(long handle) {
        App.sActivity.runOnUiThread(new UiActionRunnable(handle, 0));
    }

    @Keep
    public static void postPending(long handle) {
        App.sActivity.runOnUiThread(new UiActionRunnable(handle, 1));
    }

    @Keep
    public static void postQueued() {
        App.sActivity.runOnUiThread(new SwitchRunnable(0));
    }
}

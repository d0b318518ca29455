/*
 * Runs one of three application-level actions picked by the integer given to the constructor.
 * Action 0 shuts the app down in a fixed order: native termination, then the UIThread executor is
 * stopped and cleared, native libraries are unloaded, the GraphicsImpl pool is emptied and the
 * activity is finished. Action 1 launches App.startIntent for a result. Any other value asks the
 * system to enable Bluetooth. When either launch fails, App.permissionState is released.
 */
package com.app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppActionRunnable implements Runnable {
    public final int action;

    public AppActionRunnable(int i) {
        this.action = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                App.NativeAppTerm();
                ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = UIThread.executor;
                if (scheduledThreadPoolExecutor != null) {
                    try {
                        scheduledThreadPoolExecutor.shutdown();
                        // Waits up to 10 seconds for queued tasks to finish; an interrupt is
                        // ignored and shutdown goes on regardless.
                        UIThread.executor.awaitTermination(10000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    // Cleared so a repeated action 0 finds no executor and skips the shutdown
                    // above.
                    UIThread.executor = null;
                }
                App.NativeUnLoadLibs();
                Vector vector = GraphicsImpl.pool;
                // Locks on the pool itself, so the clear does not interleave with other code
                // synchronizing on the same Vector.
                synchronized (vector) {
                    vector.clear();
                }
                App.sActivity.finish();
                UIEdit.inflater = null;
                return;
            case 1:
                try {
                    App.sActivity.startActivityForResult(App.startIntent, App.startRequestCode);
                } catch (Throwable th) {
                    PrintStream printStream = System.out;
                    printStream.println("Activity not found: " + App.startIntent);
                    printStream.println("error: " + th);
                    App.activityNotFound = true;
                    App.permissionState.release();
                }
                // Cleared whether or not the launch succeeded, so a later action 1 does not reuse
                // this intent.
                App.startIntent = null;
                return;
            default:
                try {
                    // Request code 2000 tags the result of the Bluetooth-enable request.
                    App.sActivity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2000);
                    return;
                } catch (ActivityNotFoundException ignored) {
                    App.permissionState.release();
                    return;
                }
        }
    }
}

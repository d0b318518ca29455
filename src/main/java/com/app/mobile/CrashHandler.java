/*
 * Handles uncaught exceptions by turning the stack trace into text, starting ErrorActivity in a
 * new task with that text in the "stack" extra, and then ending the process with status 1.
 */
package com.app.mobile;

import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final E1cApplication app;

    public CrashHandler(E1cApplication e1cApplication) {
        this.app = e1cApplication;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        E1cApplication e1cApplication = this.app;
        e1cApplication.getClass();
        StringWriter stringWriter = new StringWriter();
        th.printStackTrace(new PrintWriter(stringWriter));
        th.printStackTrace();
        Intent intent = new Intent(e1cApplication, ErrorActivity.class);
        // The new-task flag is needed because the activity is started from the application context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("stack", stringWriter.toString());
        intent.setPackage(e1cApplication.getPackageName());
        e1cApplication.startActivity(intent);
        // The process ends right after the start is requested, so no code after this line runs.
        System.exit(1);
    }
}

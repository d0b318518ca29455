package com.app.mobile;

import android.content.Intent;

/** Java side of the engine's starter library: holds the intent the app was started with until the engine runs. */
public final class Starter {
    /** The engine's working folder; the starter library sets it when it loads. */
    public static String rootPath;

    private static Intent startIntent;
    private static boolean started;

    private Starter() {
    }

    public static void setStartIntent(Intent intent) {
        startIntent = intent;
    }

    public static void setStarted(boolean value) {
        started = value;
        processStartIntent(true);
    }

    /** Hands the stored start intent (deep link, file, notification) to the engine once it runs. */
    public static void processStartIntent(boolean coldStart) {
        Intent intent = startIntent;
        if (!started || intent == null) {
            return;
        }
        startIntent = null;
        NativeProcessStartIntent(intent.getAction(), intent.getDataString(), intent.getType(), coldStart);
    }

    private static native void NativeProcessStartIntent(String action, String data, String type, boolean coldStart);
}

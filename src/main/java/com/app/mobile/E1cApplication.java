/*
 * At startup it installs CrashHandler as the default uncaught-exception handler, then looks up an
 * optional push-token class by name and calls its init through reflection.
 */
package com.app.mobile;

import android.app.Application;

import java.lang.reflect.Method;

public class E1cApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        try { // the push token module may be absent
            Class<?> getter = Class.forName("com.e1c.mobile.rustore.DevicePushTokenGetter");
            Method init = getter.getDeclaredMethod("init", Application.class);
            init.invoke(getter, this);
        } catch (Throwable ignored) {

        }
    }
}

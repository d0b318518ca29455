package com.app.mobile;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppStartupTask implements Runnable {
    public final App app;
    public final Object monitor;

    public AppStartupTask(App app, Object monitor) {
        this.app = app;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        if (UIThread.executor == null) {
            UIThread.executor = new ScheduledThreadPoolExecutor(15);
        }

        String root = Starter.rootPath;
        App.NativeAppInit(root);
        PushNotificationService.handleIntent(app.getIntent());
        App.processVideoCallIntent(app.getIntent());
        Starter.setStarted(true);

        boolean loaded = false;

        try {
            Class<?> implClass = Class.forName("com.e1c.mobile.ads.google.AdvertisingManagerImpl");
            Method initMethod = implClass.getDeclaredMethod("initialize", Activity.class);
            loaded = (Boolean) initMethod.invoke(implClass, App.sActivity);
        } catch (Throwable ignored) {
        }

        if (!loaded) {
            try {
                Class<?> implClass = Class.forName("com.e1c.mobile.ads.huawei.AdvertisingManagerImpl");
                Method initMethod = implClass.getDeclaredMethod("initialize", Activity.class);
                initMethod.invoke(implClass, App.sActivity);
            } catch (Throwable ignored) {
            }
        }

        synchronized (monitor) {
            monitor.notify();
        }
    }
}

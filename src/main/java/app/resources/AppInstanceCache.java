/*
 * Returns one ConfigReader per package name, created on first request as a PackageConfig and
 * reused afterwards from a static map guarded by a lock.
 */
package app.resources;

import android.content.Context;

import java.util.HashMap;

import config.ConfigReader;

import configimpl.PackageConfig;

public abstract class AppInstanceCache implements ConfigReader {
    public static final HashMap instances = new HashMap();
    public static final Object lock = new Object();

    public static AppInstanceCache getInstance(Context context) {
        // The map is static and outlives any Activity, so the application context is stored when
        // one is available; otherwise the given context is used.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }

        String packageName = context.getPackageName();
        // Lookup and insertion happen under one lock, so concurrent first calls create a single
        // instance.
        synchronized(lock) {
            AppInstanceCache instance = (AppInstanceCache)instances.get(packageName);
            if (instance == null) {
                instance = new PackageConfig(context, packageName);
                instances.put(packageName, instance);
            }
            return instance;
        }

    }
}

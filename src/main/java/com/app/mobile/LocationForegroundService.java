package com.app.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Bound service that keeps location tracking alive in the background; LocationTools moves it
// to and from the foreground with its own notification.
public class LocationForegroundService extends Service {
    public final LocationServiceBinder binder = new LocationServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

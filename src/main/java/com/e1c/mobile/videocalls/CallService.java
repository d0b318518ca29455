/*
 * Base for the call services. Every bind returns the same ServiceBinder made for this instance,
 * and a start command does no work beyond returning START_NOT_STICKY.
 */
package com.e1c.mobile.videocalls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class CallService extends Service {
    private final IBinder mBinder = new ServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // not restarted by the system after being killed
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }
}

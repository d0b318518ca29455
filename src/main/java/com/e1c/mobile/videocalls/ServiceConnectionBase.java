/*
 * On connection, casts the binder to ServiceBinder, stores its CallService and then passes that to
 * the subclass's onServiceBound; on disconnection the stored reference goes back to null. The cast
 * needs the binder to be a ServiceBinder.
 */
package com.e1c.mobile.videocalls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceConnectionBase implements ServiceConnection {
    public CallService service;

    public final void bindService(ComponentName name, IBinder binder) {
        service = ((ServiceBinder) binder).service;
    }

    public abstract void onServiceBound(CallService service);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        bindService(name, service);
        onServiceBound(this.service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}

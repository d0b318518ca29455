/*
 * Binder carrying a CallService reference, which ServiceConnectionBase unwraps on connection.
 */
package com.e1c.mobile.videocalls;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final CallService service;

    public ServiceBinder(CallService service) {
        this.service = service;
    }
}

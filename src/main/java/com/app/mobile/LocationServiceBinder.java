/*
 * Binder that gives clients in the same process a direct reference to the location foreground
 * service.
 */
package com.app.mobile;

import android.os.Binder;

public final class LocationServiceBinder extends Binder
{
    public final LocationForegroundService service;

    public LocationServiceBinder(LocationForegroundService service)
    {
        this.service = service;
    }
}

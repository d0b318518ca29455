/*
 * Links one of three owners to its foreground service. On connect it casts the binder and stores
 * the service that binder carries in the owner's foregroundService field; on disconnect it sets
 * that field to null. The mode picks the owner and binder pair, so mode and owner must match or
 * the casts throw ClassCastException.
 */
package com.app.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ForegroundServiceConnection implements ServiceConnection
{
    /**
     * 0 pairs LocationTools with LocationServiceBinder; 1 pairs AudioTrackImpl and any other value
     * pairs MultimediaToolsImpl, both with AudioServiceBinder.
     */
    public final int mode;
    public final LifecycleListener owner;

    public ForegroundServiceConnection(LifecycleListener owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        switch (this.mode) {
            case 0:
                LocationServiceBinder locationBinder = (LocationServiceBinder) binder;
                LocationTools locationTools = (LocationTools) this.owner;
                locationTools.foregroundService = locationBinder.service;
                break;
            case 1:
                AudioServiceBinder audioBinder = (AudioServiceBinder) binder;
                AudioTrackImpl audioTrack = (AudioTrackImpl) this.owner;
                audioTrack.foregroundService = audioBinder.service;
                break;
            default:
                AudioServiceBinder multimediaBinder = (AudioServiceBinder) binder;
                MultimediaToolsImpl multimediaTools = (MultimediaToolsImpl) this.owner;
                multimediaTools.foregroundService = multimediaBinder.service;
                break;
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // Clearing the field lets the owner see that the service is gone until the next connect.
        switch (this.mode) {
            case 0:
                LocationTools locationTools = (LocationTools) this.owner;
                locationTools.foregroundService = null;
                break;
            case 1:
                AudioTrackImpl audioTrack = (AudioTrackImpl) this.owner;
                audioTrack.foregroundService = null;
                break;
            default:
                MultimediaToolsImpl multimediaTools = (MultimediaToolsImpl) this.owner;
                multimediaTools.foregroundService = null;
                break;
        }
    }
}

/*
 * Binder that gives clients in the same process a direct reference to the audio foreground
 * service.
 */
package com.app.mobile;

import android.os.Binder;

public final class AudioServiceBinder extends Binder
{
    public final AudioForegroundService service;

    public AudioServiceBinder(AudioForegroundService service)
    {
        this.service = service;
    }

}

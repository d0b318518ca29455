package com.app.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Bound service that keeps audio recording (MultimediaToolsImpl) and playback (AudioTrackImpl) alive in
// the background; its owners move it to and from the foreground with their own notification.
public class AudioForegroundService extends Service {
    public final AudioServiceBinder binder = new AudioServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

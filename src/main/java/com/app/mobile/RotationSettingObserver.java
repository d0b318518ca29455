package com.app.mobile;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public final class RotationSettingObserver extends ContentObserver {
    public final int mode;

    public final androidx.activity.ComponentActivity owner;

    public RotationSettingObserver(androidx.activity.ComponentActivity owner, Handler handler, int mode) {
        super(handler);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        ContentResolver resolver;
        boolean newValue;
        switch (mode) {
            case 0:
                final App app = (App) owner;
                if (app.orientationListener != null) {
                    resolver = app.getContentResolver();
                    newValue = Settings.System.getInt(resolver,
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
                    if (app.pendingRestart != newValue) {
                        app.pendingRestart = newValue;
                        if (app.pendingRestart) {
                            app.orientationListener.disable();
                        } else {
                            app.orientationListener.enable();
                        }
                    }
                    break;
                }
                break;
            case 1:
                if (((App) owner).contentView != null) {
                    App.onMultimediaChanged(0);
                    break;
                }
                break;
            case 2:
                if (((App) owner).contentView != null) {
                    App.onMultimediaChanged(2);
                    break;
                }
                break;
            default:
                super.onChange(selfChange);
                final com.google.zxing.client.android.CaptureActivity c =
                        (com.google.zxing.client.android.CaptureActivity) owner;
                if (c.orientationListener != null) {
                    resolver = c.getContentResolver();
                    newValue = Settings.System.getInt(resolver,
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
                    if (c.rotationLocked != newValue) {
                        c.rotationLocked = newValue;
                        if (c.rotationLocked) {
                            c.orientationListener.disable();
                        } else {
                            c.orientationListener.enable();
                        }
                    }
                    break;
                }
                break;
        }
    }
}

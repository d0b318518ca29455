/*
 * Tracks the device's physical orientation and applies a new one to its owner only after the
 * reading has held for more than 555 ms. The mode field picks the owner type. With 0 the owner is
 * an App, whose static screenOrientation holds the pending candidate and deviceOrientation the
 * applied value. With 1 it is a zxing CaptureActivity, whose deviceOrientation is the candidate
 * and appliedOrientation the applied value. Each constructor seeds both values from the display
 * rotation, registers the owner's observer for the accelerometer_rotation setting and disables the
 * sensor when auto-rotate is off; enable() then refuses to restart it while the owner's flag is
 * set.
 */
package com.app.mobile;

import android.content.ContentResolver;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

public final class AutoRotationListener extends OrientationEventListener
{
    /**
     * Chooses the owner cast in every switch below; fixed by whichever constructor ran.
     */
    public final int mode;
    public final ComponentActivity owner;

    // Constructor for App
    public AutoRotationListener(App app, App context)
    {
        super(context);
        this.mode = 0;
        this.owner = app;
        boolean utilsFlag = Utils.sInitialized;
        int orientation = Utils.rotationToOrientation(App.sActivity.getWindowManager().getDefaultDisplay().getRotation());
        App.screenOrientation = orientation;
        App.deviceOrientation = orientation;
        app.setRequestedOrientation(orientation);
        ContentResolver contentResolver = app.getContentResolver();
        // The setting reads 0 when the user has turned auto-rotate off, so the flag is true
        // exactly then and the sensor is disabled below.
        app.pendingRestart = Settings.System.getInt(contentResolver, "accelerometer_rotation", 0) == 0;
        // Registered with descendants true, so a change to the setting reaches the owner's
        // observer, which can update the flag.
        contentResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, app.imagesObserver);
        if (app.pendingRestart) {
            this.disable();
        }
    }

    @Override
    public void enable()
    {
        // Guards super.enable() so a caller cannot start the sensor while auto-rotate is off; the
        // mode picks which owner flag is read.
        switch (this.mode) {
            case 0:
                if (!((App) this.owner).pendingRestart) {
                    super.enable();
                }
                break;
            default:
                if (!((com.google.zxing.client.android.CaptureActivity) this.owner).rotationLocked) {
                    super.enable();
                }
                break;
        }
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        switch (this.mode) {
            case 0:
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Maps the angle to a 90-degree sector with borders at 45, 135, 225 and 315
                    // degrees: 0 gives (405 % 360) / 90 = 0, 90 gives 315 / 90 = 3, 180 gives 2,
                    // 270 gives 1, and 359 gives 46 / 90 = 0.
                    int index = ((405 - orientation) % 360) / 90;
                    int orientationValue = Utils.rotationToOrientation(index);
                    int cachedOrientation = App.screenOrientation;
                    // A changed candidate restarts the 555 ms timer, so jitter between sectors
                    // keeps postponing the switch.
                    if (cachedOrientation != orientationValue) {
                        App.lastActivityTime = System.currentTimeMillis();
                        App.screenOrientation = orientationValue;
                    }
                } else {
                    // With no usable reading, such as a device lying flat, the candidate falls
                    // back to the applied value, so a pending switch ends with nothing to apply.
                    int deviceOrientation = App.deviceOrientation;
                    int cachedOrientation = App.screenOrientation;
                    if (deviceOrientation != cachedOrientation) {
                        App.lastActivityTime = System.currentTimeMillis();
                        App.screenOrientation = App.deviceOrientation;
                    }
                }
                // 0 means nothing is pending; the timer is only checked inside sensor callbacks,
                // so a switch lands on the first reading after 555 ms rather than exactly at it.
                if (App.lastActivityTime != 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - App.lastActivityTime > 555L) {
                        App.lastActivityTime = 0L;
                        int deviceOrientation = App.deviceOrientation;
                        int cachedOrientation = App.screenOrientation;
                        if (deviceOrientation != cachedOrientation) {
                            App app = (App) this.owner;
                            // Once a content view exists the change goes to native code; before
                            // that only the interface orientation is set.
                            if (app.contentView != null) {
                                App.deviceOrientation = cachedOrientation;
                                App.NativeOnOrientationChanged(cachedOrientation);
                            } else {
                                App.deviceOrientation = cachedOrientation;
                                App.setInterfaceOrientation(cachedOrientation);
                            }
                        }
                    }
                }
                break;
            default:
                // Same debounce as mode 0, except the final step requests the new orientation from
                // the activity itself.
                com.google.zxing.client.android.CaptureActivity activity = (com.google.zxing.client.android.CaptureActivity) this.owner;
                if (orientation != ORIENTATION_UNKNOWN) {
                    int index = ((405 - orientation) % 360) / 90;
                    int orientationValue = activity.rotationToOrientation(index);
                    int currentMode = activity.deviceOrientation;
                    if (currentMode != orientationValue) {
                        activity.pendingOrientationSince = System.currentTimeMillis();
                        activity.deviceOrientation = orientationValue;
                    }
                } else {
                    int currentOrientation = activity.appliedOrientation;
                    int currentMode = activity.deviceOrientation;
                    if (currentOrientation != currentMode) {
                        activity.pendingOrientationSince = System.currentTimeMillis();
                        activity.deviceOrientation = activity.appliedOrientation;
                    }
                }
                if (activity.pendingOrientationSince != 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - activity.pendingOrientationSince > 555L) {
                        activity.pendingOrientationSince = 0L;
                        int oldValue = activity.appliedOrientation;
                        int newValue = activity.deviceOrientation;
                        if (oldValue != newValue) {
                            activity.appliedOrientation = newValue;
                            activity.setRequestedOrientation(newValue);
                        }
                    }
                }
                break;
        }
    }

    public AutoRotationListener(com.google.zxing.client.android.CaptureActivity activity,
            com.google.zxing.client.android.CaptureActivity context)
    {
        // Uses the normal sensor rate; the rest mirrors the App constructor with the activity's
        // own conversion, flag and observer.
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.mode = 1;
        this.owner = activity;
        WindowManager windowManager = (WindowManager) activity.getSystemService("window");
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        int orientationIndex = activity.rotationToOrientation(rotation);
        activity.deviceOrientation = orientationIndex;
        activity.appliedOrientation = orientationIndex;
        activity.setRequestedOrientation(orientationIndex);
        android.content.ContentResolver contentResolver = activity.getContentResolver();
        activity.rotationLocked = android.provider.Settings.System.getInt(contentResolver, "accelerometer_rotation", 0) == 0;
        android.content.ContentResolver contentResolver2 = activity.getContentResolver();
        android.net.Uri uri = android.provider.Settings.System.getUriFor("accelerometer_rotation");
        contentResolver2.registerContentObserver(uri, true, activity.rotationObserver);
        if (activity.rotationLocked) {
            this.disable();
        }
    }
}

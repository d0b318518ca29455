/*
 * Turns raw sensor orientation into a right-angle rotation and, once a new value has held for more
 * than 150 ms, asks CaptureActivity to rotate its views from the old rotation to the new one. The
 * state is shared through CaptureActivity's static currentRotation and defaultRotation.
 */
package com.app.mobile;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

// Listens device orientation changes and rotates the views of the CaptureActivity
// based on the device physical orientation
public final class OrientationListener extends OrientationEventListener {

    public final CaptureActivity activity;
    public int pendingOrientation;
    public long lastChangeTime;

    public OrientationListener(CaptureActivity activity, CaptureActivity context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.lastChangeTime = 0;
        this.activity = activity;
        this.pendingOrientation = CaptureActivity.defaultRotation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            // Rounds to the nearest multiple of 90, counted the opposite way: 30° gives 375/90*90
            // = 360, then 0; 100° gives 305, then 270; 180° gives 225, then 180.
            int roundedRightAngle = (405 - orientation) / 90 * 90;
            while (roundedRightAngle >= 360) {
                roundedRightAngle -= 360;
            }
            CaptureActivity.currentRotation = roundedRightAngle;
            if (this.pendingOrientation != CaptureActivity.currentRotation) {
                this.lastChangeTime = System.currentTimeMillis();
                this.pendingOrientation = CaptureActivity.currentRotation;
            }
        }
        // Debounce: the rotation is applied only when more than 150 ms have passed since the last
        // change; this check also runs for unknown orientation events, so the timer can still
        // expire.
        if (this.lastChangeTime != 0 && System.currentTimeMillis() - this.lastChangeTime > 150) {
            this.lastChangeTime = 0;
            if (CaptureActivity.defaultRotation != CaptureActivity.currentRotation) {
                this.activity.rotateViews(CaptureActivity.defaultRotation, CaptureActivity.currentRotation);
                CaptureActivity.defaultRotation = CaptureActivity.currentRotation;
            }
        }
    }
}

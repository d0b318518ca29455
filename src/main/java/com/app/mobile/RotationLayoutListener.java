/*
 * On each global layout while the activity is in multi-window mode, reads the display rotation,
 * converts it to a screen orientation and rotates the root layout to match. The last orientation
 * is kept in the activity, so a layout with an unchanged orientation does nothing.
 */
package com.app.mobile;

import android.content.pm.ActivityInfo;
import android.view.ViewTreeObserver;

// Calculates rotation angle of the root layout while in multi window mode
public final class RotationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CaptureActivity activity;

    public RotationLayoutListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (this.activity.isInMultiWindowMode()) {
            int deviceRotation = Utils.rotationToOrientation(App.sActivity.getWindowManager().getDefaultDisplay().getRotation());
            if (this.activity.lastRotation != deviceRotation) {
                // Landscape gives −90°, portrait 0°, reverse landscape −270° and reverse portrait
                // −180°; any other value leaves the rotation as it is but is still remembered.
                if (deviceRotation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (deviceRotation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        if (deviceRotation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            if (deviceRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                                this.activity.rootLayout.setRotation(-180.0f);
                            }
                        } else {
                            this.activity.rootLayout.setRotation(-270.0f);
                        }
                    } else {
                        this.activity.rootLayout.setRotation(0.0f);
                    }
                } else {
                    this.activity.rootLayout.setRotation(-90.0f);
                }
                this.activity.lastRotation = deviceRotation;
            }
        }
    }
}

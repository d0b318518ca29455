package com.app.mobile;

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
                if (deviceRotation != 0) {
                    if (deviceRotation != 1) {
                        if (deviceRotation != 8) {
                            if (deviceRotation == 9) {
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

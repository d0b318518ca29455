/*
 * Runs one of two camera follow-ups: action 0 refreshes the activity's controls for the current
 * cameraOpen value, and any other action restarts autofocus.
 */
package com.app.mobile;

public final class CameraRunnable implements Runnable {
    public final int action;
    public final CameraNewImpl camera;

    public CameraRunnable(CameraNewImpl cameraNew, int i) {
        this.action = i;
        this.camera = cameraNew;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        CameraNewImpl cameraNew = this.camera;
        switch (i) {
            case 0:
                cameraNew.activity.setupControls(cameraNew.cameraOpen);
                return;
            default:
                cameraNew.triggerAutoFocus();
                return;
        }
    }
}

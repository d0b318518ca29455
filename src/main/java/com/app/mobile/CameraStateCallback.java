/*
 * Tracks the camera device lifecycle for CameraNewImpl. All three callbacks release cameraLock
 * first. On open the device and its id are stored and a UI-thread task is posted; on disconnect or
 * error the device is closed and the reference cleared. An error also ends the activity through
 * finishWithFile with the numeric error code.
 */
package com.app.mobile;

import android.hardware.camera2.CameraDevice;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final CameraNewImpl camera;

    public CameraStateCallback(CameraNewImpl camera) {
        this.camera = camera;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onDisconnected(CameraDevice cameraDevice) {
        CameraNewImpl cameraNew = this.camera;
        // Released in all three callbacks, so the lock is freed on open, disconnect and error
        // alike.
        cameraNew.cameraLock.release();
        cameraDevice.close();
        cameraNew.cameraDevice = null;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onError(CameraDevice cameraDevice, int i) {
        CameraNewImpl cameraNew = this.camera;
        cameraNew.cameraLock.release();
        cameraDevice.close();
        cameraNew.cameraDevice = null;
        cameraNew.activity.finishWithFile("Error code: " + i);
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onOpened(CameraDevice cameraDevice) {
        CameraNewImpl cameraNew = this.camera;
        cameraNew.cameraLock.release();
        cameraNew.cameraDevice = cameraDevice;
        cameraNew.cameraId = cameraDevice.getId();
        // MultiTaskRunnable action 2 receives this callback, not the camera, as its argument.
        cameraNew.activity.runOnUiThread(new MultiTaskRunnable(2, this));
    }
}

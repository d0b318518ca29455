/*
 * Implements FlashController with the camera2 CameraManager. Availability is read from the
 * characteristics of camera "0", while the torch is switched on the first id the manager lists.
 * Both methods look the manager up from App.sActivity on every call and only print exceptions.
 */
package com.app.mobile;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class CameraFlashController implements FlashController {
    @Override
    public final boolean isFlashAvailable() {
        try {
            final CameraManager cameraManager = (CameraManager)App.sActivity.getSystemService("camera");
            if (cameraManager != null) {
                // A missing characteristic throws while unboxing, which the catch below turns into
                // false.
                return cameraManager.getCameraCharacteristics("0").get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
    @Override
    public final void setTorchEnabled(final boolean enabled) {
        final CameraManager cameraManager = (CameraManager)App.sActivity.getSystemService("camera");
        if (cameraManager != null) {
            try {
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], enabled);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

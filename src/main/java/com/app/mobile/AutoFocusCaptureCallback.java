package com.app.mobile;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class AutoFocusCaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final CameraNewImpl camera;

    public AutoFocusCaptureCallback(CameraNewImpl camera) {
        this.camera = camera;
    }

    @Override
    public final void onCaptureCompleted(final CameraCaptureSession cameraCaptureSession, final CaptureRequest captureRequest, final TotalCaptureResult totalCaptureResult) {
        final CameraNewImpl camera = this.camera;
        final int afTriggerState = camera.afTriggerState;
        final AutoFocusCaptureCallback captureCallback = camera.captureCallback;
        switch (afTriggerState) {
            default: {
                return;
            }
            case 3: {
                final Integer aeState = totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                if (aeState != null && aeState == 5) {
                    return;
                }
                camera.afTriggerState = 4;
                camera.takePicture();
                return;
            }
            case 2: {
                final Integer aeState = totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                if (aeState == null || aeState == 5 || aeState == 4) {
                    camera.afTriggerState = 3;
                    return;
                }
                if (aeState == 2) {
                    camera.afTriggerState = 4;
                    camera.takePicture();
                    return;
                }
                return;
            }
            case 1: {
                final Integer afState = totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
                if (afState == null) {
                    camera.takePicture();
                    return;
                }
                if (afState == 4 || afState == 5 || afState == 0 || (afState == 1 && !camera.manualFocusSupported)) {
                    final Integer aeState = totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState != null && aeState != 2) {
                        try {
                            camera.applyFlashMode(camera.requestBuilder);
                            camera.requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 1);
                            camera.afTriggerState = 2;
                            camera.captureSession.capture(camera.requestBuilder.build(), captureCallback, camera.backgroundHandler);
                            return;
                        }
                        catch (CameraAccessException ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    camera.afTriggerState = 4;
                    camera.takePicture();
                    return;
                }
                return;
            }
            case 0: {
                if (!camera.autoFocusSupported && camera.manualFocusSupported) {
                    final Integer afState = totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState != null && !afState.equals(camera.pendingCameraId)) {
                        final int intValue = afState;
                        if (intValue != 0 && intValue != 2 && intValue != 4) {
                            if (intValue == 5) {
                                camera.triggerAutoFocus();
                            }
                        }
                        else {
                            if (camera.captureSession != null) {
                                try {
                                    final CaptureRequest.Builder requestBuilder = camera.requestBuilder;
                                    final CaptureRequest.Key<Integer> afTrigger = CaptureRequest.CONTROL_AF_TRIGGER;
                                    requestBuilder.set(afTrigger, 0);
                                    camera.captureSession.setRepeatingRequest(camera.requestBuilder.build(), captureCallback, camera.backgroundHandler);
                                    camera.requestBuilder.set(afTrigger, 1);
                                    camera.afTriggerState = 1;
                                    camera.captureSession.capture(camera.requestBuilder.build(), captureCallback, camera.backgroundHandler);
                                }
                                catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                            }
                            camera.uiHandler.postDelayed(camera.uiTask, 2000L);
                        }
                    }
                    camera.pendingCameraId = afState;
                }
            }
        }
    }
    
    @Override
    public final void onCaptureProgressed(final CameraCaptureSession cameraCaptureSession, final CaptureRequest captureRequest, final CaptureResult captureResult) {
    }
}

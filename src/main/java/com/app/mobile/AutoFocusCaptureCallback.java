/*
 * Drives a still-capture state machine kept in CameraNewImpl.afTriggerState, advancing it as each
 * completed capture result arrives. State 0 watches focus between shots and, on cameras flagged
 * with manual focus but not autofocus, fires an autofocus trigger and moves to 1. State 1 waits
 * for focus to settle, then either starts exposure precapture (state 2) or shoots at once (state
 * 4). States 2 and 3 wait for exposure to enter and then leave precapture before takePicture is
 * called. Follow-up requests reuse the camera's own callback, so their results come back here.
 */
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
        // Any other state, such as 4 once the picture has been requested, ignores results.
        switch (afTriggerState) {
            default: {
                return;
            }
            case 3: {
                final Integer aeState = totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                // Still in precapture: stay in state 3 and wait for a later result.
                if (aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    return;
                }
                // Precapture is over, or no exposure state was reported, so the picture is taken
                // and state 4 stops this callback from acting again.
                camera.afTriggerState = 4;
                camera.takePicture();
                return;
            }
            case 2: {
                final Integer aeState = totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                // Precapture has begun, flash is required, or no exposure state was reported: move
                // to state 3 and wait for precapture to end.
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    camera.afTriggerState = 3;
                    return;
                }
                // Exposure has already converged, so the precapture wait is skipped and the
                // picture is taken now.
                if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    camera.afTriggerState = 4;
                    camera.takePicture();
                    return;
                }
                // Any other exposure state leaves the state at 2 until a later result.
                return;
            }
            case 1: {
                final Integer afState = totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
                // With no reported focus state there is nothing to wait on, so the picture is
                // taken at once; afTriggerState is left unchanged here.
                if (afState == null) {
                    camera.takePicture();
                    return;
                }
                // Focus counts as settled when locked (focused or not), inactive, or passively
                // scanning on a camera without manual focus support.
                if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE || (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN && !camera.manualFocusSupported)) {
                    final Integer aeState = totalCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                    // Exposure is reported but not converged, so a precapture metering sequence
                    // runs before shooting.
                    if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        try {
                            // Flash mode is applied to the builder before the precapture trigger
                            // is set and the request is built.
                            camera.applyFlashMode(camera.requestBuilder);
                            camera.requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                            // Set before capture() so the first result of this request is handled
                            // by state 2.
                            camera.afTriggerState = 2;
                            camera.captureSession.capture(camera.requestBuilder.build(), captureCallback, camera.backgroundHandler);
                            return;
                        }
                        catch (CameraAccessException ex) {
                            // The exception is only printed; afTriggerState has already been set
                            // to 2.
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
                // Only cameras flagged with manual focus but not autofocus are watched in state 0.
                if (!camera.autoFocusSupported && camera.manualFocusSupported) {
                    final Integer afState = totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
                    // pendingCameraId holds the previous result's focus state, so the branches
                    // below run only when the focus state changes.
                    if (afState != null && !afState.equals(camera.pendingCameraId)) {
                        final int intValue = afState;
                        // Inactive, passively focused and focused-locked states start a new
                        // trigger below; a not-focused lock restarts autofocus through
                        // triggerAutoFocus; other states do nothing.
                        if (intValue != CaptureResult.CONTROL_AF_STATE_INACTIVE && intValue != CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED && intValue != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                            if (intValue == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                                camera.triggerAutoFocus();
                            }
                        }
                        else {
                            if (camera.captureSession != null) {
                                try {
                                    final CaptureRequest.Builder requestBuilder = camera.requestBuilder;
                                    final CaptureRequest.Key<Integer> afTrigger = CaptureRequest.CONTROL_AF_TRIGGER;
                                    // The repeating request is reset to an idle trigger, so the
                                    // start trigger goes out only in the single capture below and
                                    // not with every frame.
                                    requestBuilder.set(afTrigger, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                                    camera.captureSession.setRepeatingRequest(camera.requestBuilder.build(), captureCallback, camera.backgroundHandler);
                                    camera.requestBuilder.set(afTrigger, CaptureRequest.CONTROL_AF_TRIGGER_START);
                                    camera.afTriggerState = 1;
                                    camera.captureSession.capture(camera.requestBuilder.build(), captureCallback, camera.backgroundHandler);
                                }
                                catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                            }
                            // uiTask is posted two seconds later even when there is no session or
                            // the capture failed.
                            camera.uiHandler.postDelayed(camera.uiTask, 2000L);
                        }
                    }
                    // Keeps this result's focus state, possibly null, for the change check on the
                    // next result.
                    camera.pendingCameraId = afState;
                }
            }
        }
    }
    
    /**
     * Partial results are ignored; only completed results advance the state machine.
     */
    @Override
    public final void onCaptureProgressed(final CameraCaptureSession cameraCaptureSession, final CaptureRequest captureRequest, final CaptureResult captureResult) {
    }
}

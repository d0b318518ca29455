/*
 * Handles capture-session configuration for CameraNewImpl, branching on the mode given at
 * construction. Mode 0 stores the session, chooses an autofocus mode, applies flash and starts the
 * repeating request with the camera's capture callback, then signals the UI once. Any other mode
 * starts a repeating request in auto control mode and posts a follow-up task to the UI thread. A
 * CameraAccessException while starting either request finishes the activity with the error
 * message.
 */
package com.app.mobile;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback
{
    public final CameraNewImpl camera;

    public final int mode;

    public CameraSessionCallback(final CameraNewImpl inst, final int mode)
    {
        this.mode = mode;
        this.camera = inst;
    }

    @Override
    public void onConfigureFailed(final CameraCaptureSession session)
    {
        switch (this.mode)
        {
        case 0:
            this.camera.activity.showMessage("Configure Failed.");
            break;
        default:
            this.camera.activity.showMessage("Configure Failed.");
            break;
        }
    }

    @Override
    public void onConfigured(final CameraCaptureSession session)
    {
        switch (this.mode)
        {
        case 0:
        {
            final CameraNewImpl camera = this.camera;
            // the camera can be closed while this callback is at runtime
            if (camera.cameraDevice != null)
            {
                camera.captureSession = session;
                try
                {
                    // Continuous-picture autofocus is preferred. Plain auto focus is used only
                    // when manual focus alone is supported, and no focus mode is set when both
                    // flags are false.
                    if (camera.autoFocusSupported)
                    {
                        CaptureRequest.Builder builder = camera.requestBuilder;

                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    }
                    else if (camera.manualFocusSupported)
                    {
                        CaptureRequest.Builder builder = camera.requestBuilder;

                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                    }
                    camera.applyFlashMode(camera.requestBuilder);
                    camera.captureSession.setRepeatingRequest(camera.requestBuilder.build(), camera.captureCallback, camera.backgroundHandler);
                }
                catch (final CameraAccessException x)
                {
                    x.printStackTrace();
                    // Returning here skips the cameraOpen signal, so the UI is not told the camera
                    // opened.
                    camera.activity.finishWithFile(Utils.getErrorMessage(x));
                    return;
                }
                // cameraOpen lets only the first successful configuration post the UI
                // notification, not later reconfigurations.
                if (!camera.cameraOpen)
                {
                    camera.cameraOpen = true;
                    camera.activity.runOnUiThread(new CameraRunnable(camera, 0));
                }
            }
            break;
        }
        default:
        {
            final CameraNewImpl cam = this.camera;
            cam.captureSession = session;

            cam.requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

            try
            {
                // Unlike mode 0, no capture callback is passed here.
                cam.captureSession.setRepeatingRequest(cam.requestBuilder.build(), null, cam.backgroundHandler);
            }
            catch (CameraAccessException x)
            {
                x.printStackTrace();
                cam.activity.finishWithFile(Utils.getErrorMessage(x));
                return;
            }
            cam.activity.runOnUiThread(new MultiTaskRunnable(3, this));
            break;
        }
        }
    }
}

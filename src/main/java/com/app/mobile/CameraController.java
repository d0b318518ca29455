/*
 * Contract for a camera backend hosted by CaptureActivity. The backend is set up inside a
 * FrameLayout, started and stopped for capture, paused and resumed with the activity, wired to a
 * MediaRecorder for video and released at the end.
 */
package com.app.mobile;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.widget.FrameLayout;

public interface CameraController
{
    void configure(final CaptureActivity activity, final FrameLayout container, final int cameraId, final int sizeMode, final int jpegQuality, final int targetWidth, final int targetHeight, final boolean keepOriginal, final int flashMode, final String watermark, final boolean rotateImage);

    boolean isRunning();

    void autoFocus();

    boolean hasFlash();

    void setFlashMode(final int mode);

    void switchCamera();

    void onPause();

    void onResume();

    void prepareRecorder(final MediaRecorder recorder);

    void startRecording(final MediaRecorder recorder);

    String savePicture(final Bitmap bitmap, final PhotoData photoData, final byte[] data);

    void release();
}

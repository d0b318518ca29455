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
    void init(final CaptureActivity activity, final FrameLayout container, final int firstValue, final int secondValue, final int thirdValue, final int fourthValue, final int fifthValue, final boolean firstFlag, final int sixthValue, final String text, final boolean secondFlag);

    boolean isCapturing();

    boolean isRecordingVideo();

    void onPause();

    void onResume();

    void prepareRecorder(final MediaRecorder recorder);

    void release();

    String saveBitmap(final Bitmap bitmap, final PhotoData photoData, final byte[] data);

    void setOrientation(final int orientation);

    void startCapture();

    void startRecorder(final MediaRecorder recorder);

    void stopCapture();
}

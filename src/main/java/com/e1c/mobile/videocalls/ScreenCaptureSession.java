/*
 * Holds a screen capturer, its capture size and the display rotation, together with a
 * ForegroundServiceCallback that starts capture once the screen-sharing service is bound.
 * stopScreenCapture() stops and disposes the capturer, clears it and unbinds that service. It does
 * nothing when there is no capturer; if stopping is interrupted, the error is printed and the
 * capturer remains set.
 */
package com.e1c.mobile.videocalls;

import capture.CaptureController;

import com.app.mobile.App;

import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.Size;

public final class ScreenCaptureSession extends CaptureController {
  public ScreenCapturerAndroid capturer;
  public Size captureSize;
  public int displayRotation = -1;
  public final ForegroundServiceCallback serviceConnection = new ForegroundServiceCallback(1, this);

  public ScreenCaptureSession() {
    super(1);
  }

  public final void stopScreenCapture() {
    org.webrtc.VideoCapturer screenCapturerAndroid = this.capturer;
    if (screenCapturerAndroid == null) return;
    try {
      screenCapturerAndroid.stopCapture();
      this.capturer.dispose();
      this.capturer = null;
      App.sActivity.getApplicationContext().unbindService(this.serviceConnection);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}

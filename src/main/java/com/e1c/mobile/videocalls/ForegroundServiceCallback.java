/*
 * Acts when a call service is bound, according to kind. Kind 0 logs and puts the service in the
 * foreground with the owning VoIPService's ongoing notification. Any other kind treats the service
 * as VoIPScreenSharingService, puts it in the foreground and only then starts the owning
 * ScreenCaptureSession's capturer.
 */
package com.e1c.mobile.videocalls;

import com.app.mobile.Utils;

import org.webrtc.Size;
import org.webrtc.VideoCapturer;

public final class ForegroundServiceCallback extends ServiceConnectionBase {
  public final Object owner;
  public final int kind;

  public ForegroundServiceCallback(int kind, Object owner) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onServiceBound(CallService callService) {
    switch (this.kind) {
      case 0:
        Utils.logInfo("ONGOING service is connected");
        callService.startForeground(1879048194, VoIPService.getOngoingNotification((VoIPService) this.owner));
        return;

      default:
        VoIPScreenSharingService  service = (VoIPScreenSharingService) callService;
        if (service != null) {
          service.startForeground();
          ScreenCaptureSession session = (ScreenCaptureSession) owner;
          VideoCapturer capturer = session.capturer;
          Size captureSize = session.captureSize;
          // Captures at the session's stored width and height, with 0 passed as the frame rate.
          capturer.startCapture(captureSize.width, captureSize.height, 0);
        }
    }
  }
}

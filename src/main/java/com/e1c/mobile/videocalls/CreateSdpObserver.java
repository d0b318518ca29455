package com.e1c.mobile.videocalls;

import org.webrtc.SessionDescription;

import sdp.SdpObserverAdapter;

public final class CreateSdpObserver extends SdpObserverAdapter {
  public final CallPeer connection;
  public final int sdpMode;

  public CreateSdpObserver(CallPeer connection, int i) {
    super(4);
    this.sdpMode = i;
    this.connection = connection;
  }

  @Override
  public final void onCreateSuccess(SessionDescription description) {
    switch (this.sdpMode) {
      case 0:
        this.connection.connection.setLocalDescription(new SetSdpObserver(this, description, 0 ), description);
        break;

      default:
        this.connection.connection.setLocalDescription(new SetSdpObserver(this, description, 1 ), description);
    }
  }
}

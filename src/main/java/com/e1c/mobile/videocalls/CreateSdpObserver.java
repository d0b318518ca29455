/*
 * When a session description has been created, sets it as the peer connection's local description.
 * The SetSdpObserver reports it afterwards, with type 0 for sdpMode 0 and type 1 for any other
 * mode.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.SessionDescription;

import sdp.SdpObserverAdapter;

public final class CreateSdpObserver extends SdpObserverAdapter {
  public final CallPeer peer;
  public final int sdpMode;

  public CreateSdpObserver(CallPeer peer, int sdpMode) {
    super(4);
    this.sdpMode = sdpMode;
    this.peer = peer;
  }

  @Override
  public final void onCreateSuccess(SessionDescription description) {
    switch (this.sdpMode) {
      case 0:
        this.peer.connection.setLocalDescription(new SetSdpObserver(this, description, 0 ), description);
        break;

      default:
        this.peer.connection.setLocalDescription(new SetSdpObserver(this, description, 1 ), description);
    }
  }
}

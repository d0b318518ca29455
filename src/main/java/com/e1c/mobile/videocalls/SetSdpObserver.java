/*
 * Once a local description has been set, enqueues a CallMessage with the peer id and the
 * description text to the peer's CallEngineImpl. sdpType 0 sends message type 29, and any other
 * value sends type 30. The wrapped observer must be a CreateSdpObserver, because the peer is read
 * through that cast.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.SessionDescription;

import sdp.SdpObserverAdapter;

public final class SetSdpObserver extends SdpObserverAdapter {
  public final SdpObserverAdapter observer;
  public final SessionDescription description;
  public final int sdpType;

  public SetSdpObserver(SdpObserverAdapter observer, SessionDescription sessionDescription, int sdpType) {
    super(4);
    this.sdpType = sdpType;
    this.observer = observer;
    this.description = sessionDescription;
  }

  @Override
  public final void onSetSuccess() {
    switch (this.sdpType) {
      case 0:
        var peer = ((CreateSdpObserver) this.observer).peer;
        var listener = peer.listener;
        var peerId = peer.peerId;
        var event = (CallEngineImpl) listener;
        CallMessage message = new CallMessage();
        message.type = 29;
        message.peerId = peerId;
        message.sdp = this.description.description;
        event.enqueue(message);
        return;

      default:
        peer = ((CreateSdpObserver) this.observer).peer;
        listener = peer.listener;
        peerId = peer.peerId;
        event = (CallEngineImpl) listener;
        message = new CallMessage();
        message.type = 30;
        message.peerId = peerId;
        message.sdp = this.description.description;
        event.enqueue( message);
    }
  }
}

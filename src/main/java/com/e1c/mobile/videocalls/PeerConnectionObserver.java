/*
 * Turns WebRTC callbacks for one CallPeer into actions on that peer and on its listener. Added
 * streams are stored on the peer and reported; removed streams clear it and release the peer's
 * track. New ICE candidates and a failed connection become CallMessage objects enqueued to the
 * engine. A connected state applies the peer's quality level, a closed state releases the track,
 * and data channels go to the peer's session when one exists.
 */
package com.e1c.mobile.videocalls;

import android.util.SparseArray;

import com.app.mobile.TrustChainValidator;
import com.app.mobile.UIRTCVideoRendererView;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public final class PeerConnectionObserver extends PeerConnectionAdapter {
  public final CallPeer peer;

  public PeerConnectionObserver(CallPeer peer) {
    this.peer = peer;
  }

  @Override
  public final void onAddStream(MediaStream stream) {
    var peer = this.peer;
    peer.mediaStream = stream;
    // The listener must be a CallEngineImpl; any other type makes these casts throw
    // ClassCastException.
    var listener = peer.listener;
    var peerId = peer.peerId;
    ((CallEngineImpl) listener).notifyStreamAdded( peerId, stream, 0, 0);
  }

  @Override
  public final void onConnectionChange(PeerConnection.PeerConnectionState state) {
    var peer = this.peer;
    var peerId = peer.peerId;
    var listener = peer.listener;
    if (state.equals(PeerConnection.PeerConnectionState.CONNECTED)) {
      peer.applyQualityLevel();
    } else if (state.equals( PeerConnection.PeerConnectionState.CLOSED)) {
      ((CallEngineImpl) listener).releaseTrack(peerId);
    } else if (state.equals(PeerConnection.PeerConnectionState.FAILED)) {
      // On failure, the peer's entries are removed from two SparseArrays held by the
      // TrustChainValidator instance and its shown track is cleared, before the message of type 23
      // is enqueued.
      var message = new CallMessage();
      message.type = 23;
      message.peerId = peerId;
      ((SparseArray) TrustChainValidator.getInstance().pathValidator).remove(peerId);
      UIRTCVideoRendererView.showTrack(peerId, null);
      ((SparseArray) TrustChainValidator.getInstance().certificateFactory).remove(peerId);
      ((CallEngineImpl) listener).enqueue( message);
    }
  }

  @Override
  public final void onDataChannel(DataChannel channel) {
    var session = this.peer.session;
    if (session != null) {
      session.setChannel(channel);
    }
  }

  @Override
  public final void onIceCandidate(IceCandidate candidate) {
    var peer = this.peer;
    var listener = peer.listener;
    var peerId = peer.peerId;
    var event = (CallEngineImpl) listener;
    var message = new CallMessage();
    // Carries the candidate's sdp, media id and m-line index so the engine can pass it on for this
    // peer.
    message.type = 31;
    message.peerId = peerId;
    message.sdp = candidate.sdp;
    message.sdpMid = candidate.sdpMid;
    message.sdpMLineIndex = candidate.sdpMLineIndex;
    event.enqueue(message);
  }

  @Override
  public final void onRemoveStream(MediaStream stream) {
    var peer = this.peer;
    peer.mediaStream = null;
    var listener = peer.listener;
    var peerId = peer.peerId;
    ((CallEngineImpl) listener).releaseTrack( peerId);
  }
}

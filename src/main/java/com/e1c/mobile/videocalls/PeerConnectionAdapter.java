/*
 * Gives PeerConnection.Observer final implementations of many callbacks. Most do nothing, while
 * the error, track-removal, candidate-pair, standardized ICE state and onTrack callbacks pass
 * through to the interface's default methods. Because these overrides are final, subclasses such
 * as PeerConnectionObserver can handle only the callbacks not implemented here: stream added or
 * removed, connection state, data channel and ICE candidates.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public abstract class PeerConnectionAdapter implements PeerConnection.Observer {
  @Override
  public final void onAddTrack(RtpReceiver receiver, MediaStream[] streams) { }

  @Override
  public final void onIceCandidateError(IceCandidateErrorEvent event) { PeerConnection.Observer.super.onIceCandidateError(event); }

  @Override
  public final void onIceCandidatesRemoved(IceCandidate[] candidates) { }

  @Override
  public final void onIceConnectionChange(PeerConnection.IceConnectionState state) { }

  @Override
  public final void onIceConnectionReceivingChange(boolean generatingIce) { }

  @Override
  public final void onIceGatheringChange(PeerConnection.IceGatheringState newState) { }

  @Override
  public final void onRemoveTrack(RtpReceiver receiver) { PeerConnection.Observer.super.onRemoveTrack(receiver); }

  @Override
  public final void onRenegotiationNeeded() { }

  @Override
  public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) { PeerConnection.Observer.super.onSelectedCandidatePairChanged(event); }

  @Override
  public final void onSignalingChange(PeerConnection.SignalingState newState) { }

  @Override
  public final void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) { PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState); }

  @Override
  public final void onTrack(RtpTransceiver transceiver) { PeerConnection.Observer.super.onTrack(transceiver); }
}

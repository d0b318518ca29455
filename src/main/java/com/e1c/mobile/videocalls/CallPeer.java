/*
 * Wraps one peer connection for a call participant identified by peerId. The constructor turns
 * IceServerConfig entries into ICE servers and opens a Unified Plan connection whose events go to
 * a PeerConnectionObserver. addVideoTrack then sends local video either as three simulcast layers
 * or as a single track, and applyQualityLevel sets that single track's bitrate from qualityLevel.
 * The appearance and removal of remote streams update the certificateFactory map on the
 * TrustChainValidator singleton and queue messages through the owning CallEngineImpl, and close
 * detaches the media session and disposes the connection.
 */
package com.e1c.mobile.videocalls;

import android.util.SparseArray;

import com.app.mobile.BackgroundExecutors;
import com.app.mobile.CloseTask;
import com.app.mobile.FrameBuffer;
import com.app.mobile.MediaSession;
import com.app.mobile.TrustChainValidator;
import com.app.mobile.VideoRendererHolder;

import Enums.IntEnumLookup;

import java.util.ArrayList;
import java.util.Collections;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;

public final class CallPeer implements CallStateMarker {
    public final PeerConnection connection;
    public final int peerId;
    public final CallEventSink listener;

    /**
     * True after a display track is added; applyQualityLevel then leaves the simulcast layers' own
     * caps untouched.
     */
    public boolean simulcastEnabled;
    public int defaultQualityLevel = 3;
    public int qualityLevel = 3;

    public ScreenSize localSize = new ScreenSize();
    public ScreenSize remoteSize = new ScreenSize();

    public RtpSender videoSender;
    public double scale = 0;
    public StreamState state = new StreamState();
    public MediaStream mediaStream;
    public MediaSession session;

    public CallPeer(int peerId, CallEngineImpl listener, ArrayList iceServers, PeerConnectionFactory factory) {
        this.peerId = peerId;
        this.listener = listener;

        ArrayList<PeerConnection.IceServer> iceServerList = new ArrayList<>();
        // A null list yields a connection with no ICE servers, and any entry of another type fails
        // the cast.
        if (iceServers != null) {
            int count = iceServers.size();
            for (int i = 0; i < count; i++) {
                IceServerConfig server = (IceServerConfig) iceServers.get(i);
                PeerConnection.IceServer.Builder builder = PeerConnection.IceServer.builder(server.url);
                builder.setUsername(server.username);
                builder.setPassword(server.password);
                iceServerList.add(builder.createIceServer());
            }
        }

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServerList);
        // Continual gathering keeps collecting candidates after the first round; Unified Plan is
        // the semantics under which addTransceiver with send encodings works.
        config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        connection = factory.createPeerConnection(config, new PeerConnectionObserver(this));
    }

    public void notifyRemoteStream(VideoRendererHolder holder) {
        // The constructor only accepts a CallEngineImpl, so for peers built through it this cast
        // to reach enqueue always succeeds.
        CallEngineImpl engine = (CallEngineImpl) listener;
        ((SparseArray) TrustChainValidator.getInstance().certificateFactory).put(peerId, holder);

        CallMessage msg = new CallMessage();
        // Type 26 carries the frame buffer's width, height and dpi, with the peer id as the video
        // track identifier.
        msg.type = 26;
        msg.peerId = peerId;
        msg.videoTrack = peerId;
        FrameBuffer buffer = holder.stream;
        msg.size.width = buffer.width;
        msg.size.height = buffer.height;
        msg.dpi = buffer.dpi;
        engine.enqueue(msg);
    }

    public void applyQualityLevel() {
        if (videoSender == null || simulcastEnabled) {
            return;
        }

        int level = this.qualityLevel;
        // Level 1 deactivates every encoding; other levels keep them active, with a cap taken from
        // the table below.
        boolean enabled = level != 1;

        int targetKbps;
        switch (QualitySwitchMap.cases[IntEnumLookup.ordinal(level)]) {
            case 1:
                targetKbps = 1;
                break;
            case 2:
                targetKbps = 130;
                break;
            case 3:
                targetKbps = 1000;
                break;
            default:
                targetKbps = 330;
                break;
        }

        // Kilobits to bits per second, so 330 becomes 330000.
        int maxBitrateBps = targetKbps * 1000;

        // Without an attached track the encodings are left as they are.
        if (videoSender.track() == null) {
            return;
        }

        RtpParameters params = videoSender.getParameters();
        for (RtpParameters.Encoding encoding : params.encodings) {
            encoding.active = enabled;
            encoding.maxBitrateBps = maxBitrateBps;
        }
        // Edits to the fetched parameters take effect only once they are written back with
        // setParameters.
        videoSender.setParameters(params);
    }

    public void addVideoTrack(VideoTrack videoTrack, boolean isDisplay) {
        // Display tracks use simulcast, and any other track uses a single sender.
        simulcastEnabled = isDisplay;
        if (isDisplay) {
            // Simulcast layers: full, half and one-eighth resolution
            RtpParameters.Encoding h = new RtpParameters.Encoding("h", true, 1.0);
            RtpParameters.Encoding m = new RtpParameters.Encoding("m", true, 2.0);
            RtpParameters.Encoding l = new RtpParameters.Encoding("l", true, 8.0);
            // The layer caps match the 1000, 330 and 130 kbps steps used by applyQualityLevel.
            h.maxBitrateBps = 1000000;
            m.maxBitrateBps = 330000;
            l.maxBitrateBps = 130000;

            ArrayList<RtpParameters.Encoding> encodings = new ArrayList<>();
            encodings.add(l);
            encodings.add(m);
            encodings.add(h);

            RtpTransceiver.RtpTransceiverInit init = new RtpTransceiver.RtpTransceiverInit(
                    RtpTransceiver.RtpTransceiverDirection.SEND_ONLY,
                    Collections.singletonList("stream"),
                    encodings
            );

            connection.addTransceiver(videoTrack, init);
        } else {
            // Only this branch sets videoSender, so applyQualityLevel has nothing to act on for
            // simulcast peers.
            videoSender = connection.addTrack(videoTrack, Collections.singletonList("stream"));
        }
    }

    public void notifyStreamRemoved() {
        CallEngineImpl engine = (CallEngineImpl) listener;
        ((SparseArray) TrustChainValidator.getInstance().certificateFactory).remove(peerId);

        CallMessage msg = new CallMessage();
        msg.type = 27;
        msg.peerId = peerId;
        engine.enqueue(msg);
    }

    public void close() {
        // The field is cleared at the end, so a later close skips the session step.
        MediaSession session = this.session;
        if (session != null) {
            session.setChannel(null);
            if (session.channel != null && session.listener != null) {
                BackgroundExecutors.secondaryExecutor.execute(new CloseTask(session, 1));
            }
        }
        if (connection != null) {
            connection.dispose();
        }
        this.session = null;
    }
}

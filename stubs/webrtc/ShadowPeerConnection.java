// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.PeerConnection that negotiates and connects peer connections of this process in memory.
package webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * Stand-in for a native peer connection, in memory. An offer or answer is SDP with this connection's ICE user
 * fragment and an m-line per track added (its msid naming stream and track) and one for data channels. Setting
 * the remote description makes a remote track for each track it names, given to the observer as a stream
 * (onAddStream). Setting the local description gathers one host candidate, given to the observer; its port
 * finds this connection in the process. Once a connection with both descriptions set is given a candidate of a
 * connection whose descriptions name them both, the two connect: each track sent feeds the far side's remote
 * track of the same id, each data channel is opened with a far end of the same label (onDataChannel there), and
 * both observers hear CONNECTED. dispose() closes the data channels and stops the tracks feeding the far side.
 */
@Implements(value = PeerConnection.class, isInAndroidSdk = false)
public class ShadowPeerConnection {
    private static final Map<Integer, ShadowPeerConnection> byPort = new HashMap<>();
    private static int nextPort = 50000;

    PeerConnection.Observer observer;
    private final String ufrag = UUID.randomUUID().toString().substring(0, 8);
    private final Map<MediaStreamTrack, String> tracks = new LinkedHashMap<>();
    private final Map<String, MediaStreamTrack> remoteTracks = new HashMap<>();
    private final List<DataChannel> channels = new ArrayList<>();
    private SessionDescription local;
    private SessionDescription remote;
    private int port;
    private int remotePort;
    private ShadowPeerConnection peer;

    @Resetter
    public static void reset() {
        synchronized (byPort) {
            byPort.clear();
        }
    }

    private String describe(boolean dataChannels) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=ice-ufrag:").append(ufrag).append("\r\n");
        int mid = 0;
        for (Map.Entry<MediaStreamTrack, String> track : tracks.entrySet()) {
            sdp.append(track.getKey() instanceof VideoTrack ? "m=video 9 UDP/TLS/RTP/SAVPF 96" : "m=audio 9 UDP/TLS/RTP/SAVPF 111")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid++).append("\r\na=msid:")
                    .append(track.getValue()).append(' ').append(track.getKey().id()).append("\r\n");
        }
        if (dataChannels) {
            sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\n");
        }
        return sdp.toString();
    }

    private static boolean names(SessionDescription sdp, ShadowPeerConnection connection) {
        return sdp != null && sdp.description.contains("a=ice-ufrag:" + connection.ufrag + "\r\n");
    }

    @Implementation
    protected DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = ShadowDataChannel.create(label);
        channels.add(channel);
        return channel;
    }

    @Implementation
    protected RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        tracks.put(track, streamIds.isEmpty() ? "-" : streamIds.get(0));
        return ShadowRtpSender.create(track);
    }

    @Implementation
    protected RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        List<String> streamIds = ReflectionHelpers.callInstanceMethod(init, "getStreamIds");
        tracks.put(track, streamIds.isEmpty() ? "-" : streamIds.get(0));
        return ShadowPeerConnectionFactory.create(RtpTransceiver.class);
    }

    @Implementation
    protected void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(!channels.isEmpty())));
    }

    @Implementation
    protected void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (remote == null) {
            observer.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                describe(remote.description.contains("m=application"))));
    }

    @Implementation
    protected void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        local = sdp;
        observer.onSetSuccess();
        if (port == 0) {
            synchronized (byPort) {
                port = nextPort++;
                byPort.put(port, this);
            }
            this.observer.onIceCandidate(new IceCandidate("0", 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host"));
        }
        connectIfReady();
    }

    @Implementation
    protected void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remote = sdp;
        Map<String, MediaStream> added = new LinkedHashMap<>();
        String kind = null;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                if (remoteTracks.containsKey(ids[1])) {
                    continue;
                }
                MediaStream stream = added.get(ids[0]);
                if (stream == null) {
                    added.put(ids[0], stream = ShadowPeerConnectionFactory.create(MediaStream.class));
                }
                if ("video".equals(kind)) {
                    VideoTrack track = ShadowMediaStreamTrack.create(VideoTrack.class, ids[1]);
                    stream.videoTracks.add(track);
                    remoteTracks.put(ids[1], track);
                } else {
                    AudioTrack track = ShadowMediaStreamTrack.create(AudioTrack.class, ids[1]);
                    stream.audioTracks.add(track);
                    remoteTracks.put(ids[1], track);
                }
            }
        }
        for (MediaStream stream : added.values()) {
            this.observer.onAddStream(stream);
        }
        observer.onSetSuccess();
        connectIfReady();
    }

    @Implementation
    protected boolean addIceCandidate(IceCandidate candidate) {
        if (remote == null) {
            return false;
        }
        // candidate:<foundation> <component> <transport> <priority> <address> <port> typ <type>
        remotePort = Integer.parseInt(candidate.sdp.split(" ")[5]);
        connectIfReady();
        return true;
    }

    private void connectIfReady() {
        ShadowPeerConnection far;
        synchronized (byPort) {
            far = byPort.get(remotePort);
        }
        if (peer != null || far == null || far.peer != null || local == null || far.local == null
                || !names(remote, far) || !names(far.remote, this)) {
            return;
        }
        peer = far;
        far.peer = this;
        feed(far, true);
        far.feed(this, true);
        observer.onConnectionChange(PeerConnection.PeerConnectionState.CONNECTED);
        far.observer.onConnectionChange(PeerConnection.PeerConnectionState.CONNECTED);
        List<DataChannel> made = new ArrayList<>(channels);
        List<DataChannel> farMade = new ArrayList<>(far.channels);
        for (DataChannel channel : made) {
            open(channel, far);
        }
        for (DataChannel channel : farMade) {
            open(channel, this);
        }
        made.addAll(farMade);
        for (DataChannel channel : made) {
            ShadowDataChannel.of(channel).changed();
        }
    }

    /** Gives the far side its end of a channel made here; the end made here hears it open afterwards. */
    private static void open(DataChannel channel, ShadowPeerConnection far) {
        DataChannel farEnd = ShadowDataChannel.create(ShadowDataChannel.of(channel).label);
        ShadowDataChannel.join(ShadowDataChannel.of(channel), ShadowDataChannel.of(farEnd));
        far.channels.add(farEnd);
        far.observer.onDataChannel(farEnd);
    }

    /** Starts or stops feeding the far side's remote tracks from the tracks sent here. */
    private void feed(ShadowPeerConnection far, boolean on) {
        for (MediaStreamTrack track : tracks.keySet()) {
            MediaStreamTrack remoteTrack = far.remoteTracks.get(track.id());
            if (track instanceof VideoTrack && remoteTrack instanceof VideoTrack) {
                if (on) {
                    ShadowVideoTrack.of(track).receivers.add((VideoTrack) remoteTrack);
                } else {
                    ShadowVideoTrack.of(track).receivers.remove(remoteTrack);
                }
            }
        }
    }

    @Implementation
    protected void getStats(RTCStatsCollectorCallback callback) {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new HashMap<>();
        for (MediaStreamTrack track : remoteTracks.values()) {
            if (track instanceof VideoTrack) {
                ShadowVideoTrack video = ShadowVideoTrack.of(track);
                Map<String, Object> members = new HashMap<>();
                members.put("kind", "video");
                members.put("trackIdentifier", track.id());
                members.put("frameWidth", (long) video.width);
                members.put("frameHeight", (long) video.height);
                members.put("framesPerSecond", (double) video.framesPerSecond());
                stats.put("IT" + track.id(), new RTCStats(now, "inbound-rtp", "IT" + track.id(), members));
            }
        }
        callback.onStatsDelivered(new RTCStatsReport(now, stats));
    }

    @Implementation
    protected void dispose() {
        synchronized (byPort) {
            byPort.remove(port);
        }
        ShadowPeerConnection far = peer;
        if (far != null) {
            feed(far, false);
            far.feed(this, false);
            far.peer = null;
            peer = null;
        }
        for (DataChannel channel : channels) {
            ShadowDataChannel.of(channel).close();
        }
    }
}

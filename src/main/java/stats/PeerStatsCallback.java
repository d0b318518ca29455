package stats;

import com.e1c.mobile.videocalls.CallEngineImpl;
import com.e1c.mobile.videocalls.CallMessage;
import com.e1c.mobile.videocalls.CallPeer;
import com.e1c.mobile.videocalls.ScreenSize;
import com.e1c.mobile.videocalls.StreamState;

import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

// Reads a peer's inbound video statistics (updatePeersStats) and tells the engine what changed
// since the last report: the received size and frame rate (onMediaInfoChanged) and the video
// quality measured against the media info the engine set for the peer (onVideoQualityChanged).
// The quality thresholds are chosen here: at least 70% of the expected pixels per second is good,
// at least 30% average, less is bad; a stream that has a size but no frames is stalled.
public final class PeerStatsCallback implements RTCStatsCollectorCallback {
    public final CallPeer peer;

    public PeerStatsCallback(int kind, CallPeer peer) {
        this.peer = peer;
    }

    private static int intValue(Object value) {
        return value instanceof Number ? (int) Math.round(((Number) value).doubleValue()) : 0;
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        CallPeer peer = this.peer;
        CallEngineImpl engine = (CallEngineImpl) peer.listener;
        for (RTCStats stats : report.getStatsMap().values()) {
            Map<String, Object> members = stats.getMembers();
            if (!"inbound-rtp".equals(stats.getType()) || !"video".equals(members.get("kind"))) {
                continue;
            }
            // received size and frame rate, in the terms setMediaInfo uses
            ScreenSize size = new ScreenSize();
            size.width = intValue(members.get("frameWidth"));
            size.height = intValue(members.get("frameHeight"));
            size.frameRate = intValue(members.get("framesPerSecond"));
            size.defaultProfile = peer.localSize.defaultProfile;
            ScreenSize last = peer.remoteSize;
            if (!size.equals(last) || size.frameRate != last.frameRate) {
                peer.remoteSize = size;
                CallMessage msg = new CallMessage();
                msg.type = 32;
                msg.peerId = peer.peerId;
                msg.size.width = size.width;
                msg.size.height = size.height;
                msg.size.frameRate = size.frameRate;
                msg.size.defaultProfile = size.defaultProfile;
                engine.enqueue(msg);
            }

            ScreenSize expected = peer.localSize;
            double expectedRate = (double) expected.width * expected.height * expected.frameRate;
            peer.scale = expectedRate > 0 ? (double) size.width * size.height * size.frameRate / expectedRate : 1;
            StreamState state = new StreamState();
            state.level = peer.scale >= 0.7 ? 1 : peer.scale >= 0.3 ? 2 : 3;
            state.stalled = size.width > 0 && size.frameRate == 0;
            if (state.level != peer.state.level || state.stalled != peer.state.stalled) {
                peer.state = state;
                CallMessage msg = new CallMessage();
                msg.type = 33;
                msg.peerId = peer.peerId;
                msg.mediaState = state;
                engine.enqueue(msg);
            }
            return;
        }
    }
}

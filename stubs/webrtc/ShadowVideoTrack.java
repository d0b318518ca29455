// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.VideoTrack that hands each frame to the track's sinks in memory.
package webrtc;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Stand-in for a native video track: frames from its source go to its sinks and, once a peer connection is
 * connected, to the far side's remote track that stands for it. A remote track keeps the last frame's size and
 * when frames came, for the connection's statistics.
 */
@Implements(value = VideoTrack.class, isInAndroidSdk = false)
public class ShadowVideoTrack extends ShadowMediaStreamTrack {
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    /** Remote tracks of connected peers that this track feeds. */
    final List<VideoTrack> receivers = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();
    int width;
    int height;

    static ShadowVideoTrack of(MediaStreamTrack track) {
        return Shadow.extract(track);
    }

    @Implementation
    protected void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    @Implementation
    protected void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        synchronized (frameTimes) {
            width = frame.getRotatedWidth();
            height = frame.getRotatedHeight();
            frameTimes.add(System.nanoTime());
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
        for (VideoTrack receiver : receivers) {
            of(receiver).deliver(frame);
        }
    }

    /** Frames that came in the last second. */
    int framesPerSecond() {
        synchronized (frameTimes) {
            while (!frameTimes.isEmpty() && System.nanoTime() - frameTimes.peek() > 1_000_000_000L) {
                frameTimes.poll();
            }
            return frameTimes.size();
        }
    }
}

// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.PeerConnectionFactory that makes its peer connections and tracks in memory.
package webrtc;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Stand-in for the native side of PeerConnectionFactory. {@code initialize} runs as it is (with org.webrtc
 * instrumented, loading the library does nothing); the factory then gets a handle of its own, and its connections
 * and tracks are the in-memory ones of the other shadows here. Sources need no stand-in beyond ShadowVideoSource.
 */
@Implements(value = PeerConnectionFactory.class, isInAndroidSdk = false)
public class ShadowPeerConnectionFactory {
    private static final AtomicLong handles = new AtomicLong();

    /** A non-zero stand-in for a native object pointer, which the Java wrappers check. */
    static long handle() {
        return handles.incrementAndGet();
    }

    static <T> T create(Class<T> type) {
        return Shadow.newInstance(type, new Class<?>[] {long.class}, new Object[] {handle()});
    }

    @Implementation
    protected PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config,
            PeerConnection.Observer observer) {
        PeerConnection connection = create(PeerConnection.class);
        ((ShadowPeerConnection) Shadow.extract(connection)).observer = observer;
        return connection;
    }

    @Implementation
    protected VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = ShadowMediaStreamTrack.create(VideoTrack.class, id);
        ((ShadowVideoSource) Shadow.extract(source)).tracks.add(track);
        return track;
    }

    @Implementation
    protected AudioTrack createAudioTrack(String id, AudioSource source) {
        return ShadowMediaStreamTrack.create(AudioTrack.class, id);
    }

    /** The builder makes a factory once {@code initialize} was called, as the real one checks. */
    @Implements(value = PeerConnectionFactory.Builder.class, isInAndroidSdk = false)
    public static class ShadowBuilder {
        @Implementation
        protected PeerConnectionFactory createPeerConnectionFactory() {
            return create(PeerConnectionFactory.class);
        }
    }
}

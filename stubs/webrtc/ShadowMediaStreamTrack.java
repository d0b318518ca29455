// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.MediaStreamTrack that keeps a track's id and enabled state in memory.
package webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.MediaStreamTrack;

/** Stand-in for a native media track: its id and whether it is enabled. */
@Implements(value = MediaStreamTrack.class, isInAndroidSdk = false)
public class ShadowMediaStreamTrack {
    String id;
    boolean enabled = true;

    static <T extends MediaStreamTrack> T create(Class<T> type, String id) {
        T track = ShadowPeerConnectionFactory.create(type);
        ((ShadowMediaStreamTrack) Shadow.extract(track)).id = id;
        return track;
    }

    @Implementation
    protected String id() {
        return id;
    }

    @Implementation
    protected boolean enabled() {
        return enabled;
    }

    @Implementation
    protected boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}

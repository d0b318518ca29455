// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.VideoSource whose capturer observer hands captured frames to the source's tracks.
package webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/** Stand-in for a native video source: each captured frame goes to the tracks made from it. */
@Implements(value = VideoSource.class, isInAndroidSdk = false)
public class ShadowVideoSource {
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) {
                ShadowVideoTrack.of(track).deliver(frame);
            }
        }
    };

    @Implementation
    protected CapturerObserver getCapturerObserver() {
        return observer;
    }
}

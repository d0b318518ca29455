// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.RtpSender that keeps the sent track and its encoding parameters in memory.
package webrtc;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;

/** Stand-in for a native RTP sender: the track it sends and the parameters last set (one encoding at first). */
@Implements(value = RtpSender.class, isInAndroidSdk = false)
public class ShadowRtpSender {
    MediaStreamTrack track;
    RtpParameters parameters;

    static RtpSender create(MediaStreamTrack track) {
        RtpSender sender = ShadowPeerConnectionFactory.create(RtpSender.class);
        ShadowRtpSender shadow = Shadow.extract(sender);
        shadow.track = track;
        List<RtpParameters.Encoding> encodings =
                Collections.singletonList(new RtpParameters.Encoding(null, true, null));
        shadow.parameters = Shadow.newInstance(RtpParameters.class,
                new Class<?>[] {String.class, RtpParameters.DegradationPreference.class, RtpParameters.Rtcp.class,
                        List.class, List.class, List.class},
                new Object[] {"0", null, null, Collections.emptyList(), encodings, Collections.emptyList()});
        return sender;
    }

    @Implementation
    protected void __constructor__(long nativeRtpSender) {
    }

    @Implementation
    protected MediaStreamTrack track() {
        return track;
    }

    @Implementation
    protected RtpParameters getParameters() {
        return parameters;
    }

    @Implementation
    protected boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }
}

// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.DataChannel that carries messages in memory between the two ends of a channel.
package webrtc;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.DataChannel;

/**
 * Stand-in for a native data channel: it is connecting until its peer connection connects (ShadowPeerConnection
 * then joins it to the far end's channel of the same label), then open: each message sent is copied to the far
 * end's observer. Closing the connection closes both ends; each observer hears of every change of state.
 */
@Implements(value = DataChannel.class, isInAndroidSdk = false)
public class ShadowDataChannel {
    String label;
    private volatile DataChannel.State state = DataChannel.State.CONNECTING;
    private volatile DataChannel.Observer observer;
    private volatile ShadowDataChannel far;

    static DataChannel create(String label) {
        DataChannel channel = ShadowPeerConnectionFactory.create(DataChannel.class);
        of(channel).label = label;
        return channel;
    }

    static ShadowDataChannel of(DataChannel channel) {
        return Shadow.extract(channel);
    }

    /** Joins two ends; both are open from then on. */
    static void join(ShadowDataChannel a, ShadowDataChannel b) {
        a.far = b;
        b.far = a;
        a.state = DataChannel.State.OPEN;
        b.state = DataChannel.State.OPEN;
    }

    void changed() {
        DataChannel.Observer observer = this.observer;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    void close() {
        ShadowDataChannel far = this.far;
        this.far = null;
        if (state != DataChannel.State.CLOSED) {
            state = DataChannel.State.CLOSED;
            changed();
        }
        if (far != null) {
            far.close();
        }
    }

    @Implementation
    protected void registerObserver(DataChannel.Observer observer) {
        this.observer = observer;
    }

    @Implementation
    protected void unregisterObserver() {
        observer = null;
    }

    @Implementation
    protected DataChannel.State state() {
        return state;
    }

    @Implementation
    protected boolean send(DataChannel.Buffer buffer) {
        ShadowDataChannel far = this.far;
        if (state != DataChannel.State.OPEN || far == null) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(buffer.data.remaining());
        copy.put(buffer.data.duplicate()).flip();
        DataChannel.Observer observer = far.observer;
        if (observer != null) {
            observer.onMessage(new DataChannel.Buffer(copy, buffer.binary));
        }
        return true;
    }
}

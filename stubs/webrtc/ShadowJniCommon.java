// Stand-in for WebRTC's native library (libjingle_peerconnection_so, which has no host build): a Robolectric
// shadow of org.webrtc.JniCommon that allocates frame buffers (JavaI420Buffer.allocate) on the Java heap.
package webrtc;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.JniCommon;

/** Stand-in for the native buffer allocation of video frames; freeing needs nothing. */
@Implements(value = JniCommon.class, isInAndroidSdk = false)
public class ShadowJniCommon {
    @Implementation
    protected static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }
}

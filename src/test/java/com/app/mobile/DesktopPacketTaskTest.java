package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import capture.CapturerObserverAdapter;

import com.e1c.mobile.videocalls.CallPeer;
import com.e1c.mobile.videocalls.EngineCallSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.DataChannel;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

/**
 * The "desktop" data-channel protocol (DesktopPacketTask, FrameTileTask, MediaSession) between a sharer and a viewer
 * connected through RTCProcessImpl and the WebRTC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopPacketTaskTest {
    /** An I420 screen frame of one colour. */
    static VideoFrame screenFrame(int w, int h, int luma, int blue, int red) {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(w, h);
        fill(buffer.getDataY(), luma);
        fill(buffer.getDataU(), blue);
        fill(buffer.getDataV(), red);
        return new VideoFrame(buffer, 0, 0);
    }

    static void fill(ByteBuffer plane, int value) {
        while (plane.hasRemaining()) plane.put((byte) value);
    }

    static void drain(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
    }

    /** Runs the packet tasks that each side's packets start on the other, until both sides are idle. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            drain(BackgroundExecutors.primaryExecutor);
            drain(BackgroundExecutors.secondaryExecutor);
        }
    }

    /** A packet of shorts from the sharer's end of the data channel to the viewer. */
    void send(int... shorts) throws Exception {
        ByteBuffer packet = ByteBuffer.allocate(shorts.length * 2);
        for (int s : shorts) packet.putShort((short) s);
        packet.flip();
        sharerSession.channel.send(new DataChannel.Buffer(packet, true));
        settle();
    }

    EngineCallSide sharer, viewer;
    MediaSession sharerSession, viewerSession;

    /** Two devices in a remote-desktop call (connType 3): the sharer offers its screen and the "desktop" channel. */
    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
        sharer = new EngineCallSide();
        viewer = new EngineCallSide();
        sharer.send("{type:makeScreenStream,peerId:2}");
        EngineCallSide.call(sharer, "{type:connect,peerId:3,localPeerId:2,connType:3}",
                viewer, "{type:receive,peerId:13,connType:3}");
        settle();
        sharerSession = ((CallPeer) sharer.process.state.peers.get(3)).session;
        viewerSession = ((CallPeer) viewer.process.state.peers.get(13)).session;
    }

    @Test
    public void sharedScreenReachesTheViewerAsTiles() throws Exception {
        // the screen capturer reports to the app's observer, as ScreenCapturerAndroid does
        CapturerObserverAdapter screen = new CapturerObserverAdapter(7, sharer.process.state.screenCapture);
        screen.onCapturerStarted(true);
        screen.onFrameCaptured(screenFrame(200, 150, 200, 128, 128));
        settle();
        // the sharer's announcement over the data channel reaches the viewer's engine
        viewer.read();
        assertTrue(viewer.last("onRemoteScreenSharing", 13).getBoolean("enabled"));

        viewer.send("{type:openScreenStream,peerId:13}");
        settle();
        viewer.read();
        JSONObject open = viewer.last("onOpenScreen", 13);
        assertEquals(200, open.getInt("width"));
        assertEquals(150, open.getInt("height"));
        assertTrue("subscribed", sharerSession.subscribed);

        // the engine shows the peer's screen in its view: each of the 2x2 tiles drawn at its place
        UIRTCScreenRendererView view = (UIRTCScreenRendererView) UIRTCScreenRendererView.create(0x13L,
                open.getInt("videoTrack"));
        assertSame(viewerSession.rendererHolder.frame, view.contentImage.bitmap);
        assertScreen(view.contentImage.bitmap, 200, 150, 200, 200, 200);
        // later frames reach it: the screen's new size, then colour (Y 76, U 85, V 255 is red)
        screen.onFrameCaptured(screenFrame(120, 90, 60, 128, 128));
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(view.contentImage.bitmap, 120, 90, 60, 60, 60);
        screen.onFrameCaptured(screenFrame(120, 90, 76, 85, 255));
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(view.contentImage.bitmap, 120, 90, 254, 0, 0);

        viewer.send("{type:closeScreenStream,peerId:13}");
        settle();
        viewer.read();
        viewer.last("onCloseScreen", 13);
        assertFalse("unsubscribed", sharerSession.subscribed);
    }

    static void assertScreen(Bitmap screen, int width, int height, int red, int green, int blue) {
        assertEquals(width, screen.getWidth());
        assertEquals(height, screen.getHeight());
        for (int[] at : new int[][] {{0, 0}, {width - 1, 0}, {0, height - 1}, {width - 1, height - 1}}) {
            int pixel = screen.getPixel(at[0], at[1]);
            assertEquals(0xFF, Color.alpha(pixel));
            assertEquals(red, Color.red(pixel), 8);
            assertEquals(green, Color.green(pixel), 8);
            assertEquals(blue, Color.blue(pixel), 8);
        }
    }

    @Test
    public void remoteScreenSizeMakesTheCanvas() throws Exception {
        viewerSession.remoteStream = new FrameBuffer((short) 5, (short) 0, (short) 0, (short) 0, (byte) 0);

        send(7169, 4, 5, 300, 200, 160);
        assertEquals(300, viewerSession.rendererHolder.stream.width);
        assertEquals(200, viewerSession.rendererHolder.stream.height);
        assertEquals(300, ((Bitmap) viewerSession.screenCanvas.trustAnchors).getWidth());
        // a size for another stream is ignored
        send(7169, 4, 6, 10, 10, 160);
        assertEquals(300, viewerSession.rendererHolder.stream.width);
    }
}

package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.DataChannel;
import org.webrtc.VideoFrame;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** The screen-sharing side of the "desktop" data-channel protocol (DesktopPacketTask, FrameTileTask, MediaSession). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DesktopPacketTaskTest.ShadowJpegYuvImage.class)
public class DesktopPacketTaskTest {
    /** Robolectric's host graphics have no YUV-to-JPEG encoder: encode the luma plane as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
            int w = real.getWidth(), h = real.getHeight();
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | (real.getYuvData()[i] & 0xFF) * 0x010101;
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /** A data channel that is open and keeps what the session sends (WebRTC's own needs its native library). */
    static class LoopChannel extends DataChannel {
        final List<ByteBuffer> sent = new ArrayList<>();
        DataChannel.Observer observer;

        LoopChannel() { super(0); }

        @Override public State state() { return State.OPEN; }
        @Override public void registerObserver(DataChannel.Observer observer) { this.observer = observer; }
        @Override public void unregisterObserver() { observer = null; }
        @Override public boolean send(DataChannel.Buffer buffer) { sent.add(buffer.data.duplicate()); return true; }

        void receive(int... shorts) throws Exception {
            ByteBuffer packet = ByteBuffer.allocate(shorts.length * 2);
            for (int s : shorts) packet.putShort((short) s);
            packet.flip();
            observer.onMessage(new DataChannel.Buffer(packet, true));
            drain(BackgroundExecutors.primaryExecutor);
            drain(BackgroundExecutors.secondaryExecutor);
        }

        String commands() {
            StringBuilder out = new StringBuilder();
            for (ByteBuffer packet : sent) out.append(packet.getShort(0)).append('/').append(packet.getShort(2)).append(' ');
            return out.toString().trim();
        }
    }

    /** A grey 200x150 I420 screen frame. */
    static VideoFrame screenFrame() {
        final int w = 200, h = 150;
        VideoFrame.I420Buffer buffer = new VideoFrame.I420Buffer() {
            final ByteBuffer y = fill(w * h), u = fill(w * h / 4), v = fill(w * h / 4);
            ByteBuffer fill(int n) { ByteBuffer b = ByteBuffer.allocateDirect(n); while (b.hasRemaining()) b.put((byte) 128); b.flip(); return b; }
            @Override public ByteBuffer getDataY() { return y.duplicate(); }
            @Override public ByteBuffer getDataU() { return u.duplicate(); }
            @Override public ByteBuffer getDataV() { return v.duplicate(); }
            @Override public int getStrideY() { return w; }
            @Override public int getStrideU() { return w / 2; }
            @Override public int getStrideV() { return w / 2; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public VideoFrame.I420Buffer toI420() { return this; }
            @Override public void retain() { }
            @Override public void release() { }
            @Override public VideoFrame.Buffer cropAndScale(int a, int b, int c, int d, int e, int f) { return this; }
        };
        return new VideoFrame(buffer, 0, 0);
    }

    static void drain(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
    }

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
    }

    @Test
    public void sharedScreenGoesToASubscribedPeerAsTiles() throws Exception {
        VideoFrameDispatcher dispatcher = new VideoFrameDispatcher();
        MediaSession session = new MediaSession(null, dispatcher);
        LoopChannel channel = new LoopChannel();
        session.setChannel(channel);
        dispatcher.start();
        drain(BackgroundExecutors.secondaryExecutor);
        assertEquals("7168/0", channel.commands());

        channel.receive(7168, 0, 0, 1);                     // the peer's hello
        dispatcher.onFrame(screenFrame());
        drain(BackgroundExecutors.secondaryExecutor);
        // the stream is announced: id, 200x150, dpi
        ByteBuffer header = channel.sent.get(1);
        assertEquals("7168/0 7169/0", channel.commands());
        short streamId = header.getShort(4);
        assertEquals(200, header.getShort(6));
        assertEquals(150, header.getShort(8));

        channel.receive(7169, 4096, streamId);              // the peer subscribes
        // size, one frame of 2x2 tiles, then the tiles
        assertEquals("7168/0 7169/0 7169/4 7169/2 7169/3 7169/3 7169/3 7169/3", channel.commands());
        assertEquals(4, channel.sent.get(3).getShort(12));
        int[][] origins = {{0, 0}, {0, 128}, {128, 0}, {128, 128}};
        for (int i = 0; i < 4; i++) {
            ByteBuffer tile = channel.sent.get(4 + i);
            assertEquals(streamId, tile.getShort(4));
            assertEquals("tile top", origins[i][0], tile.getShort(8));
            assertEquals("tile left", origins[i][1], tile.getShort(10));
            assertEquals(tile.capacity() - 16, tile.getInt(12));
            assertEquals((byte) 0xFF, tile.get(16));        // JPEG data
        }

        // acknowledged, but the screen did not change: nothing more is sent
        channel.receive(7169, 4098, streamId, 1);
        assertEquals(8, channel.sent.size());
        channel.receive(7169, 4097, streamId);              // unsubscribed
        assertTrue(!session.ready);
    }

    @Test
    public void remoteScreenSizeMakesTheCanvas() throws Exception {
        MediaSession session = new MediaSession(null, new VideoFrameDispatcher());
        LoopChannel channel = new LoopChannel();
        session.setChannel(channel);
        session.pending = new FrameBuffer((short) 5, (short) 0, (short) 0, (short) 0, (byte) 0);

        channel.receive(7169, 4, 5, 300, 200, 160);
        assertEquals(300, session.queue.sink.width);
        assertEquals(200, session.queue.sink.height);
        assertEquals(300, ((android.graphics.Bitmap) session.pool.trustAnchors).getWidth());
        // a size for another stream is ignored
        channel.receive(7169, 4, 6, 10, 10, 160);
        assertEquals(300, session.queue.sink.width);
    }
}

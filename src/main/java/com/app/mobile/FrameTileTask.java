package com.app.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.webrtc.VideoFrame;

/**
 * Turns one captured screen frame into a bitmap, splits it into 128x128 JPEG tiles and hands the tiles that
 * changed since the last frame to every "desktop" session (posted by VideoFrameDispatcher.onFrame). The same code
 * is kind 3 of the R8-merged androidx.activity.p_2, which stays out of the build (see README).
 */
public final class FrameTileTask implements Runnable {
    public final VideoFrameDispatcher dispatcher;
    public final VideoFrame frame;

    public FrameTileTask(VideoFrameDispatcher dispatcher, VideoFrame frame) {
        this.dispatcher = dispatcher;
        this.frame = frame;
    }

    @Override
    public void run() {
        VideoFrameDispatcher dispatcher = this.dispatcher;
        VideoFrame frame = this.frame;
        ArrayList<ConnectionItem> sinks = dispatcher.sinks;
        boolean needsFrame = dispatcher.lastFrame == null;
        int sinkCount = sinks.size();
        for (int sinkIndex = 0; sinkIndex < sinkCount; sinkIndex++) {
            MediaSession session = (MediaSession) sinks.get(sinkIndex);
            needsFrame |= session.subscribed && session.readyForFrame || session.localStream.id == 0;
        }
        if (needsFrame) {
            int width = frame.getRotatedWidth();
            int height = frame.getRotatedHeight();
            VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
            int offset = width * height;
            byte[] nv21 = new byte[offset * 3 / 2];
            byte[] uPlane = new byte[i420.getDataU().limit()];
            byte[] vPlane = new byte[i420.getDataV().limit()];
            i420.getDataY().get(nv21, 0, i420.getDataY().limit());
            i420.getDataU().get(uPlane);
            i420.getDataV().get(vPlane);
            // Interleave V and U after the Y plane to build NV21 data
            for (int row = 0; row < height / 2; row++) {
                for (int column = 0; column < width / 2; column++) {
                    int next = offset + 1;
                    nv21[offset] = vPlane[i420.getStrideV() * row + column];
                    offset += 2;
                    nv21[next] = uPlane[i420.getStrideU() * row + column];
                }
            }
            // toI420() hands over a buffer of its own; the planes are copied, so it is released here
            i420.release();
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
                    byteArrayOutputStream.size());
            short frameWidth = (short) bitmap.getWidth();
            short frameHeight = (short) bitmap.getHeight();
            int columns = (int) Math.ceil(frameWidth / 128.0);
            int rows = (int) Math.ceil(frameHeight / 128.0);
            Bitmap lastFrame = dispatcher.lastFrame;
            if (lastFrame == null || lastFrame.getHeight() != bitmap.getHeight()
                    || dispatcher.lastFrame.getWidth() != bitmap.getWidth()) {
                dispatcher.lastFrame = null;
                dispatcher.tiles = new ArrayList();
                for (int tileIndex = 0; tileIndex < columns * rows; tileIndex++) {
                    dispatcher.tiles.add(new ImageBuffer());
                }
                int count = sinks.size();
                for (int index = 0; index < count; index++) {
                    ((MediaSession) sinks.get(index)).resize(frameWidth, frameHeight);
                }
            }
            boolean changed;
            if (dispatcher.lastFrame == null) {
                changed = true;
            } else {
                ByteArrayOutputStream currentStream = new ByteArrayOutputStream();
                ByteArrayOutputStream previousStream = new ByteArrayOutputStream();
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                bitmap.compress(format, 100, currentStream);
                dispatcher.lastFrame.compress(format, 100, previousStream);
                changed = !Arrays.equals(currentStream.toByteArray(), previousStream.toByteArray());
            }
            if (changed) {
                dispatcher.lastFrame = bitmap;
                dispatcher.frameId++;
                dispatcher.timestamp = (int) System.currentTimeMillis();
                // Split the frame into 128x128 JPEG tiles and keep only the ones that changed
                ArrayList<ImageBuffer> changedTiles = new ArrayList<>();
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++) {
                        int x = column * 128;
                        int y = row * 128;
                        Bitmap tile = Bitmap.createBitmap(bitmap, x, y, Math.min(128, frameWidth - x),
                                Math.min(128, frameHeight - y));
                        ByteArrayOutputStream tileStream = new ByteArrayOutputStream();
                        tile.compress(Bitmap.CompressFormat.JPEG, 100, tileStream);
                        ImageBuffer imageBuffer = (ImageBuffer) dispatcher.tiles.get(row * columns + column);
                        byte[] previousData = imageBuffer.data;
                        byte[] tileData = tileStream.toByteArray();
                        if (previousData == null || !Arrays.equals(previousData, tileData)) {
                            imageBuffer.data = tileData;
                            imageBuffer.top = (short) y;
                            imageBuffer.left = (short) x;
                            changedTiles.add(imageBuffer);
                        }
                    }
                }
                if (!changedTiles.isEmpty()) {
                    int count = sinks.size();
                    for (int index = 0; index < count; index++) {
                        ((MediaSession) sinks.get(index)).submitTiles(changedTiles, dispatcher.frameId,
                                dispatcher.timestamp);
                    }
                }
            }
        }
        frame.release();
        dispatcher.frameInFlight = false;
    }
}

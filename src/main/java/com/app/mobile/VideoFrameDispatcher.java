package com.app.mobile;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.webrtc.VideoFrame;

public final class VideoFrameDispatcher implements ChannelListener, VideoFrameSink {
    public boolean capturing = false;
    public final ArrayList<ConnectionItem> sinks = new ArrayList<>();
    public ArrayList tiles = new ArrayList<>();
    public boolean frameInFlight = false;
    public short frameId = 0;
    public int timestamp = 0;
    public Bitmap lastFrame = null;

    @Override
    public final void stop() {
        capturing = false;
        BackgroundExecutors.secondaryExecutor.execute(new PendingPacketTask(this, 1));
    }

    @Override
    public final void start() {
        capturing = true;
        BackgroundExecutors.secondaryExecutor.execute(new PendingPacketTask(this, 0));
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        if (frameInFlight || sinks.isEmpty() || frame == null) {
            return;
        }
        frameInFlight = true;
        frame.retain();
        BackgroundExecutors.secondaryExecutor.execute(new FrameTileTask(this, frame));
    }
}

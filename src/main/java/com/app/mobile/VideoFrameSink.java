package com.app.mobile;

import org.webrtc.VideoFrame;

public interface VideoFrameSink {
    void stop();
    void start();
    void onFrame(VideoFrame frame);
}

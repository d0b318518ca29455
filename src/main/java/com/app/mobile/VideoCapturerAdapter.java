/*
 * Adapts a WebRTC VideoSource to VideoFrameSink by passing start, stop and each frame to the
 * source's capturer observer; start always reports success.
 */
package com.app.mobile;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public final class VideoCapturerAdapter implements VideoFrameSink {
    public final VideoSource source;

    public VideoCapturerAdapter(VideoSource videoSource) {
        this.source = videoSource;
    }

    @Override
    public final void stop() {
        this.source.getCapturerObserver().onCapturerStopped();
    }

    @Override
    public final void start() {
        this.source.getCapturerObserver().onCapturerStarted(true);
    }

    @Override
    public final void onFrame(VideoFrame videoFrame) {
        this.source.getCapturerObserver().onFrameCaptured(videoFrame);
    }
}

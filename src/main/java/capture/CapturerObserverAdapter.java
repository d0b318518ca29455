package capture;

import com.app.mobile.VideoFrameSink;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

// Receives a capturer's events and hands them to every sink registered with the controller.
public final class CapturerObserverAdapter implements CapturerObserver {
    public final CaptureController controller;

    public CapturerObserverAdapter(int kind, CaptureController controller) {
        this.controller = controller;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        for (VideoFrameSink sink : controller.sinks) {
            sink.start();
        }
    }

    @Override
    public void onCapturerStopped() {
        for (VideoFrameSink sink : controller.sinks) {
            sink.stop();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        for (VideoFrameSink sink : controller.sinks) {
            sink.onFrame(frame);
        }
    }
}

package capture;

import com.app.mobile.VideoFrameSink;

import java.util.ArrayList;

/** A video source that hands its frames to the sinks registered with it. */
public class CaptureController {
    public final ArrayList<VideoFrameSink> sinks = new ArrayList<>();

    public CaptureController(int kind) {
    }

    public final void addSink(VideoFrameSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public final void removeSink(VideoFrameSink sink) {
        sinks.remove(sink);
    }
}

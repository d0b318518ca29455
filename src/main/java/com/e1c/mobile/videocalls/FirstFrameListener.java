/*
 * Camera events handler that reports the engine's current capture mode once the capturer delivers
 * its first frame.
 */
package com.e1c.mobile.videocalls;

import com.app.mobile.CameraEventsHandlerAdapter;

public final class FirstFrameListener extends CameraEventsHandlerAdapter {
    public final CallEngineImpl engine;

    public FirstFrameListener(CallEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void onFirstFrameAvailable() {
        engine.sendCaptureMode();
    }
}

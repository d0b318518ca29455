package com.e1c.mobile.videocalls;

import com.app.mobile.CameraEventsAdapter;

public final class FirstFrameListener extends CameraEventsAdapter {
    public final CallEngineImpl engine;

    public FirstFrameListener(CallEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void onFirstFrameAvailable() {
        engine.sendCaptureMode();
    }
}

/*
 * Gives five camera event callbacks empty final bodies, so subclasses must leave them as no-ops
 * and can only supply the handler's other methods.
 */
package com.app.mobile;

import org.webrtc.CameraVideoCapturer;

public abstract class CameraEventsHandlerAdapter implements CameraVideoCapturer.CameraEventsHandler
{
    @Override
    public final void onCameraClosed() {}
    @Override
    public final void onCameraDisconnected() {}
    @Override
    public final void onCameraError(String message) {}
    @Override
    public final void onCameraFreezed(String message) {}
    @Override
    public final void onCameraOpening(String message) {}
}

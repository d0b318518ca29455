/*
 * WebRTC surface renderer that tracks the rotated size of incoming frames. When that size changes,
 * it asks its UIRTCVideoRendererView parent to react on the UI thread.
 */
package com.app.mobile;

import android.content.Context;

import org.webrtc.Size;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public final class SizedVideoRenderer extends SurfaceViewRenderer
{
    public final Size size;

    public SizedVideoRenderer(final Context context) {
        super(context);
        this.size = new Size(0, 0);
    }

    /**
     * Returns the live Size object rather than a copy, so readers see later updates.
     */
    public Size getSize() {
        return this.size;
    }

    @Override
    public void onFrame(final VideoFrame videoFrame) {
        final int rotatedWidth = videoFrame.getRotatedWidth();
        final int rotatedHeight = videoFrame.getRotatedHeight();
        if (this.size.width != rotatedWidth || this.size.height != rotatedHeight) {
            this.size.width = rotatedWidth;
            this.size.height = rotatedHeight;
            // The parent must be a UIRTCVideoRendererView, and a null parent skips the notice; the
            // update is posted to the UI thread through App.sActivity.
            final UIRTCVideoRendererView uirtcVideoRendererView = (UIRTCVideoRendererView)this.getParent();
            if (uirtcVideoRendererView != null) {
                App.sActivity.runOnUiThread(new ActionRunnable(2, uirtcVideoRendererView));
            }
        }
        super.onFrame(videoFrame);
    }
}

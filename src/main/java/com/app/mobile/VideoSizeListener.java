/*
 * Stores a playing video's new width and height on the preview view and requests layout, so the
 * view can size itself to them.
 */
package com.app.mobile;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    public final VideoSurfaceListener surfaceListener;

    public VideoSizeListener(VideoSurfaceListener surfaceListener)
    {
        this.surfaceListener = surfaceListener;
    }

    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
    {
        final VideoSurfaceListener surfaceListener = this.surfaceListener;
        PreviewTextureView v = surfaceListener.videoView;
        v.videoWidth = width;
        v.videoHeight = height;
        v.requestLayout();
    }
}

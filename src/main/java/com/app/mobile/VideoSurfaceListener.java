/*
 * Plays the file at the activity's outputPath on a TextureView. When the texture becomes available
 * it creates a MediaPlayer, stores it in the activity, attaches a Surface built on the texture,
 * sets size and prepared listeners and prepares synchronously. When the texture is destroyed it
 * releases both the player and the Surface.
 */
package com.app.mobile;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener
{
    public final CaptureActivity activity;
    public final PreviewTextureView videoView;
    private Surface surface;

    public VideoSurfaceListener(CaptureActivity activity, PreviewTextureView videoView)
    {
        this.activity = activity;
        this.videoView = videoView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        CaptureActivity activity = this.activity;
        activity.mediaPlayer = mediaPlayer;
        // An IOException from setDataSource or prepare is only printed, leaving an unprepared
        // player in activity.mediaPlayer.
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            activity.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            activity.mediaPlayer.setDataSource(activity.outputPath);
            activity.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(0, this));
            activity.mediaPlayer.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.release();
            activity.mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView the SurfaceTexture may be released, since nothing
        // renders into it any more.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        // Empty implementation
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
        // Empty implementation
    }
}

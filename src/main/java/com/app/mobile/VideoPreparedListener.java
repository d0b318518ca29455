/*
 * Once a MediaPlayer is prepared, sets the activity's seek bar maximum to the clip duration in
 * milliseconds, shows the formatted duration and seeks back to the start.
 */
package com.app.mobile;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final Object target;
    public final int mode;

    /**
     * Mode 0 expects a VideoSurfaceListener as target and reaches the activity through it; any
     * other mode expects the CaptureActivity itself, and a mismatch throws ClassCastException.
     */
    public VideoPreparedListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    public void onPrepared(MediaPlayer mediaPlayer)
    {
        switch (this.mode) {
            case 0:
                VideoSurfaceListener surfaceListener = (VideoSurfaceListener) this.target;
                MediaPlayer mp = surfaceListener.activity.mediaPlayer;
                // Read from the activity's player, not the callback argument, so
                // activity.mediaPlayer must still hold the prepared player.
                int duration = mp.getDuration();
                surfaceListener.activity.seekBar.setMax(duration);
                CaptureActivity activity = surfaceListener.activity;
                String formattedTime = activity.formatTime(duration);
                activity.durationTextView.setText(formattedTime);
                surfaceListener.activity.mediaPlayer.seekTo(0);
                break;
            default:
                CaptureActivity captureActivity = (CaptureActivity) this.target;
                MediaPlayer mediaPlayerInstance = captureActivity.mediaPlayer;
                int durationMs = mediaPlayerInstance.getDuration();
                captureActivity.seekBar.setMax(durationMs);
                String formattedDuration = captureActivity.formatTime(durationMs);
                captureActivity.durationTextView.setText(formattedDuration);
                captureActivity.mediaPlayer.seekTo(0);
                break;
        }
    }
}

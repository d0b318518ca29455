package com.app.mobile;

import android.os.Handler;

// Moves CaptureActivity's elapsed time and seek bar along while the recorded video (mode 0) or
// audio (mode 1) plays; runs every 50 ms on progressHandler until the activity drops the handler.
public final class PlaybackProgressUpdater implements Runnable {
    public final CaptureActivity activity;
    public final int mode;

    public PlaybackProgressUpdater(CaptureActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        CaptureActivity activity = this.activity;
        Handler handler = activity.progressHandler;
        if (handler == null) {
            return;
        }
        if (activity.isPlaying && activity.mediaPlayer != null) {
            long now = System.currentTimeMillis();
            if (activity.mediaPlayer.isPlaying()) {
                activity.playbackPosition = Math.min(now - activity.lastTickTime + activity.playbackPosition, (long) activity.mediaPlayer.getDuration());
                activity.lastTickTime = now;
                activity.elapsedTextView.setText(activity.formatTime(activity.playbackPosition));
                activity.seekBar.setProgress((int) activity.playbackPosition);
            } else {
                // Played to the end: the next start plays from the beginning
                activity.playbackPosition = 0;
                activity.elapsedTextView.setText(activity.formatTime(0));
                activity.seekBar.setProgress(0);
                if (this.mode == 0) {
                    activity.resetPlayButton();
                } else {
                    activity.resetSpeakerIcon();
                }
            }
        }
        handler.postDelayed(this, 50);
    }
}

/*
 * Lets a seek bar move CaptureActivity's media playback. Only user-made changes act, and only
 * while a mediaPlayer exists. Each such change updates the stored position, the tick time, the
 * elapsed-time text and the player position. The type value decides whether the stored position is
 * rounded; the tracking callbacks do nothing.
 */
package com.app.mobile;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int type;
    public final CaptureActivity activity;

    public SeekBarListener(CaptureActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    private final void onBarEnd(SeekBar bar) {
    }

    private final void onBarMove(SeekBar bar) {
    }

    private final void onBarStart(SeekBar bar) {
    }

    private final void onBarStop(SeekBar bar) {
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if(this.type != 0) {
            if(fromUser && this.activity.mediaPlayer != null) {
                CaptureActivity activity = this.activity;
                // For a non-zero type, the stored position, the text and the seek all use the
                // exact progress.
                long position = activity.playbackPosition = progress;
                // Records when the position was set, together with playbackPosition.
                activity.lastTickTime = System.currentTimeMillis();
                activity.elapsedTextView.setText(activity.formatTime(position));
                activity.mediaPlayer.seekTo(progress);
            }

        } else {
            if(fromUser && this.activity.mediaPlayer != null) {
                CaptureActivity activity = this.activity;
                // Round the position up to whole seconds
                activity.playbackPosition = (progress + 999) / 1000 * 1000;
                activity.lastTickTime = System.currentTimeMillis();
                // The text and the seek use the unrounded progress: 1500 stores 2000 but shows
                // formatTime(1500) and seeks to 1500.
                activity.elapsedTextView.setText(activity.formatTime(progress));
                activity.mediaPlayer.seekTo(progress);
            }

        }
    }

    public final void onStartTrackingTouch(SeekBar bar) {
        int type = this.type;
    }

    public final void onStopTrackingTouch(SeekBar bar) {
        int type = this.type;
    }
}

package com.app.mobile;

import android.media.MediaPlayer;

// End of playback of MultimediaToolsImpl's players: kind 0 the audio player, kind 1 the sound alert player
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MultimediaToolsImpl tools;
    public final int kind;

    public PlaybackCompletionListener(MultimediaToolsImpl tools, int kind) {
        this.tools = tools;
        this.kind = kind;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        MultimediaToolsImpl tools = this.tools;
        if (this.kind == 0) {
            tools.audioManager.abandonAudioFocus(tools.audioPlayerFocusListener);
            MultimediaToolsImpl.NativePlayAudioComplete(tools.nativeHandle, mediaPlayer.getCurrentPosition() / 1000);
            if (tools.lastTempFile != null) {
                tools.lastTempFile.delete();
                tools.lastTempFile = null;
            }
        } else {
            tools.audioManager.abandonAudioFocus(tools.soundAlertFocusListener);
        }
    }
}

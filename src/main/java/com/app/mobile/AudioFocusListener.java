/*
 * Reacts to audio focus changes in one of two modes, sharing state with MultimediaToolsImpl. With
 * a media player, the listener acts on that player. Without one, it acts on text-to-speech
 * playback. Permanent loss stops playback. Transient loss either pauses the current player,
 * reports its position to native code and deletes the last temp file, or stops a player that is no
 * longer current. Regaining focus restores full volume and resumes, and a duckable loss lowers the
 * volume to 20%.
 */
package com.app.mobile;

import android.media.AudioManager;
import android.media.MediaPlayer;

// Audio focus change listener (interruptions: another app plays audio, notifications, etc.)
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final MultimediaToolsImpl tools;
    public final MediaPlayer player;

    public AudioFocusListener(MultimediaToolsImpl multimediaToolsImpl, MediaPlayer audioPlayer) {
        this.tools = multimediaToolsImpl;
        this.player = audioPlayer;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        MediaPlayer audioPlayer = this.player;
        MultimediaToolsImpl multimediaToolsImpl = this.tools;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (audioPlayer != null) {
                multimediaToolsImpl.stopAudioPlayback();
            } else {
                multimediaToolsImpl.stopTextPlayback();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (audioPlayer != null) {
                // Only the player that tools still holds as current is paused and can later
                // resume.
                if (audioPlayer == multimediaToolsImpl.audioPlayer) {
                    audioPlayer.pause();
                    // The position is in milliseconds, so dividing by 1000 reports whole seconds,
                    // e.g. 12345 ms gives 12.
                    MultimediaToolsImpl.NativePlayAudioComplete(multimediaToolsImpl.nativeHandle, multimediaToolsImpl.audioPlayer.getCurrentPosition() / 1000);
                    if (multimediaToolsImpl.lastTempFile != null) {
                        multimediaToolsImpl.lastTempFile.delete();
                        multimediaToolsImpl.lastTempFile = null;
                        return;
                    }
                    return;
                }
                // A player that tools has since replaced is stopped rather than paused.
                audioPlayer.stop();
            } else {
                multimediaToolsImpl.stopTextPlayback();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (audioPlayer != null && audioPlayer == multimediaToolsImpl.audioPlayer) {
                audioPlayer.setVolume(1.0f, 1.0f);
                audioPlayer.start();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && audioPlayer != null && audioPlayer == multimediaToolsImpl.audioPlayer) {
            audioPlayer.setVolume(0.2f, 0.2f);
        }
    }

    /**
     * Text-to-speech variant: with player null, both kinds of loss stop text playback, and gain or
     * ducking do nothing.
     */
    public AudioFocusListener(MultimediaToolsImpl multimediaToolsImpl) {
        this.tools = multimediaToolsImpl;
        this.player = null;
    }
}

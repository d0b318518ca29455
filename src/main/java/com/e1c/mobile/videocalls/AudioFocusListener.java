/*
 * Receives audio focus changes requested for the call and takes no action on them.
 */
package com.e1c.mobile.videocalls;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  @Override
  public final void onAudioFocusChange(int focusChange) { }
}

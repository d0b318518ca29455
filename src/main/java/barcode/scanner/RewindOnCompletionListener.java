/*
 * Rewinds a MediaPlayer to position 0 when playback completes, so a later start() plays from the
 * beginning.
 */
package barcode.scanner;

import android.media.MediaPlayer;

public final class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener
{
	@Override
	public final void onCompletion(MediaPlayer mediaPlayer)
	{
		mediaPlayer.seekTo(0);
	}
}

package feedback;

import akcl.dev.grm.R;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import barcode.scanner.RewindOnCompletionListener;

/**
 * Beep and vibration on a successful scan (played by DecodeHandler): the beep only when the ringer
 * is in normal mode, the vibration unless the phone is silenced.
 */
public final class ScanFeedback
{
	public final Activity activity;
	public boolean playSound;
	public boolean vibrate;
	public MediaPlayer mediaPlayer;
	
	public ScanFeedback(Activity activity)
	{
		this.activity = activity;
		update();
	}
	
	/**
	 * Reads the ringer mode again and loads the beep when it is to be played.
	 */
	public final synchronized void update()
	{
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager != null ? audioManager.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
		playSound = ringerMode == AudioManager.RINGER_MODE_NORMAL;
		vibrate = ringerMode != AudioManager.RINGER_MODE_SILENT;
		if (playSound && mediaPlayer == null)
		{
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			MediaPlayer player = MediaPlayer.create(activity, R.raw.zxing_beep);
			if (player != null)
			{
				player.setOnCompletionListener(new RewindOnCompletionListener());
				player.setVolume(0.1f, 0.1f);
			}
			mediaPlayer = player;
		}
	}
	
	public final synchronized void close()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}

package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan, so an idle camera doesn't drain the battery.
 */
public final class InactivityTimer implements Runnable
{
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	
	public final Activity activity;
	public final Handler handler = new Handler(Looper.getMainLooper());
	
	public InactivityTimer(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Something happened: the countdown starts again.
	 */
	public final void onActivity()
	{
		cancel();
		handler.postDelayed(this, INACTIVITY_DELAY_MS);
	}
	
	public final void cancel()
	{
		handler.removeCallbacks(this);
	}
	
	@Override
	public final void run()
	{
		activity.finish();
	}
}

package blink;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks something on the main thread: runs action (which toggles a view) after a 1000 ms and a
 * 333 ms pause in turn, from start() until stop(). The scanner blinks its failure message this way.
 */
public final class Blinker implements Runnable
{
	public final Runnable action;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public boolean started;
	public boolean longPause;
	
	public Blinker(Runnable action)
	{
		this.action = action;
	}
	
	public final void start()
	{
		if (!started)
		{
			handler.postDelayed(this, 1000L);
			started = true;
		}
	}
	
	public final void stop()
	{
		handler.removeCallbacks(this);
		started = false;
	}
	
	@Override
	public final void run()
	{
		action.run();
		if (longPause)
		{
			handler.postDelayed(this, 1000L);
			longPause = false;
		}
		else
		{
			handler.postDelayed(this, 333L);
			longPause = true;
		}
	}
}

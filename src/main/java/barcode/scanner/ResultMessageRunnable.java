package barcode.scanner;

import android.graphics.Color;
import android.view.View;

import blink.Blinker;

import com.google.zxing.client.android.CaptureActivity;

/**
 * The scanner's result message (activity.y), on the main thread. Kind 0 shows the message: green
 * when the engine accepted the code (activity.Q), else red and blinking. Kind 1 is the blink step,
 * which shows or hides the message.
 */
public final class ResultMessageRunnable implements Runnable
{
	public final int kind;
	public final CaptureActivity activity;
	public final String text;
	
	public ResultMessageRunnable(int kind, CaptureActivity activity, String text)
	{
		this.kind = kind;
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final void run()
	{
		if (kind == 1)
		{
			if (activity.y.getVisibility() == View.VISIBLE)
			{
				activity.y.setVisibility(View.INVISIBLE);
			}
			else
			{
				activity.y.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		Blinker previous = CaptureActivity.h0;
		if (previous != null)
		{
			previous.stop();
			CaptureActivity.h0 = null;
		}
		activity.y.setText(text);
		activity.y.setVisibility(View.VISIBLE);
		if (activity.Q)
		{
			activity.y.setTextColor(Color.argb(255, 0, 255, 0));
		}
		else
		{
			activity.y.setTextColor(Color.argb(255, 255, 0, 0));
			Blinker blinker = new Blinker(new ResultMessageRunnable(1, activity, text));
			CaptureActivity.h0 = blinker;
			blinker.start();
		}
	}
}

package barcode.scanner;

import android.graphics.Color;
import android.view.View;

import blink.Blinker;

import com.google.zxing.client.android.CaptureActivity;

/**
 * The scanner's result message (activity.resultText), on the main thread. Kind 0 shows the message: green
 * when the engine accepted the code (activity.resultAccepted), else red and blinking. Kind 1 is the blink step,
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
			if (activity.resultText.getVisibility() == View.VISIBLE)
			{
				activity.resultText.setVisibility(View.INVISIBLE);
			}
			else
			{
				activity.resultText.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		Blinker previous = CaptureActivity.resultBlinker;
		if (previous != null)
		{
			previous.stop();
			CaptureActivity.resultBlinker = null;
		}
		activity.resultText.setText(text);
		activity.resultText.setVisibility(View.VISIBLE);
		if (activity.resultAccepted)
		{
			activity.resultText.setTextColor(Color.argb(255, 0, 255, 0));
		}
		else
		{
			activity.resultText.setTextColor(Color.argb(255, 255, 0, 0));
			Blinker blinker = new Blinker(new ResultMessageRunnable(1, activity, text));
			CaptureActivity.resultBlinker = blinker;
			blinker.start();
		}
	}
}

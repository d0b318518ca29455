package scanning;

import akcl.dev.grm.R;

import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ViewfinderView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import scanner.PreviewFrameRequest;

/**
 * Thread that decodes the preview frames. Its Handler exists once readyLatch is released. The
 * formats are codes of BarcodeFormat ordinal + 1; none means every format. Possible result points
 * found on the way are shown by the viewfinder.
 */
public final class DecoderThread extends Thread
{
	public final CaptureActivity activity;
	public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
	public final CountDownLatch readyLatch = new CountDownLatch(1);
	public PreviewFrameRequest handler;
	
	public DecoderThread(CaptureActivity activity, ViewfinderView viewfinder, int[] formats)
	{
		this.activity = activity;
		
		BarcodeFormat[] all = BarcodeFormat.values();
		List<BarcodeFormat> possibleFormats = new ArrayList<>();
		if (formats != null)
		{
			for (int format : formats)
			{
				if (format >= 1 && format <= all.length && !possibleFormats.contains(all[format - 1]))
				{
					possibleFormats.add(all[format - 1]);
				}
			}
		}
		if (!possibleFormats.isEmpty())
		{
			hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, viewfinder);
	}
	
	@Override
	public final void run()
	{
		Looper.prepare();
		handler = new PreviewFrameRequest(activity, hints);
		readyLatch.countDown();
		Looper.loop();
	}
	
	/**
	 * Ends the thread's loop and waits briefly for it to finish.
	 */
	public final void quit()
	{
		try
		{
			readyLatch.await();
			Message.obtain(handler, R.id.quit).sendToTarget();
			join(500L);
		}
		catch (InterruptedException e)
		{
		}
	}
}

package scanner;

import akcl.dev.grm.R;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.oldcamera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

import scanning.BarcodePoint;
import scanning.ScanResult;

/**
 * The decoder thread's Handler: CameraManager.requestPreviewFrame hands it one preview frame
 * (R.id.decode, arg1/arg2 = frame width/height, obj = NV21 data). The frame's luminance is turned to
 * match the screen, cropped to the framing square and decoded with ZXing; the answer goes to the
 * activity's DecodeHandler as R.id.decode_succeeded (a ScanResult, thumbnail in the data Bundle) or
 * R.id.decode_failed. R.id.quit ends the thread's loop.
 */
public final class PreviewFrameRequest extends Handler
{
	public final CaptureActivity activity;
	public final MultiFormatReader reader;
	public boolean running = true;
	
	public PreviewFrameRequest(CaptureActivity activity, Map<DecodeHintType, Object> hints)
	{
		this.activity = activity;
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		if (!running)
		{
			return;
		}
		if (message.what == R.id.decode)
		{
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
		else if (message.what == R.id.quit)
		{
			running = false;
			Looper.myLooper().quit();
		}
	}
	
	public final void decode(byte[] data, int width, int height)
	{
		CameraManager cameraManager = activity.cameraManager;
		Result rawResult = null;
		PlanarYUVLuminanceSource source = null;
		Rect rect = cameraManager != null ? cameraManager.getFramingRectInPreview() : null;
		if (rect != null && data != null && data.length >= width * height)
		{
			// The preview comes in the sensor's orientation; turn its luminance like the screen so the
			// framing rect (in turned preview coordinates) applies to it.
			int rotation = cameraManager.orientation;
			byte[] luminance = data;
			int dataWidth = width;
			int dataHeight = height;
			if (rotation == 90 || rotation == 180 || rotation == 270)
			{
				luminance = rotate(data, width, height, rotation);
				if (rotation != 180)
				{
					dataWidth = height;
					dataHeight = width;
				}
			}
			
			int left = Math.max(0, rect.left);
			int top = Math.max(0, rect.top);
			int right = Math.min(dataWidth, rect.right);
			int bottom = Math.min(dataHeight, rect.bottom);
			if (right > left && bottom > top)
			{
				source = new PlanarYUVLuminanceSource(luminance, dataWidth, dataHeight, left, top, right - left, bottom - top, false);
				try
				{
					rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				}
				catch (ReaderException re)
				{
					// continue
				}
				finally
				{
					reader.reset();
				}
			}
		}
		
		Handler handler = activity.decodeHandler;
		if (handler == null)
		{
			return;
		}
		if (rawResult != null)
		{
			Log.d("n", "Found barcode " + rawResult.getBarcodeFormat());
			ScanResult result = new ScanResult();
			result.text = rawResult.getText();
			result.format = rawResult.getBarcodeFormat().ordinal() + 1;
			ResultPoint[] resultPoints = rawResult.getResultPoints();
			if (resultPoints != null)
			{
				result.points = new BarcodePoint[resultPoints.length];
				for (int i = 0; i < resultPoints.length; i++)
				{
					ResultPoint point = resultPoints[i];
					if (point != null)
					{
						result.points[i] = new BarcodePoint(point.getX(), point.getY());
					}
				}
			}
			
			Message message = Message.obtain(handler, R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			bundle.putIntArray("barcode_thumbnail", source.renderThumbnail());
			bundle.putInt("barcode_thumbnail_width", source.getThumbnailWidth());
			bundle.putInt("barcode_thumbnail_height", source.getThumbnailHeight());
			bundle.putInt("barcode_source_width", source.getWidth());
			message.setData(bundle);
			message.sendToTarget();
		}
		else
		{
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}
	
	/**
	 * The luminance (Y) plane of an NV21 frame turned clockwise by 90, 180 or 270 degrees.
	 */
	public static byte[] rotate(byte[] data, int width, int height, int rotation)
	{
		byte[] turned = new byte[width * height];
		for (int y = 0; y < height; y++)
		{
			int row = y * width;
			for (int x = 0; x < width; x++)
			{
				int index;
				if (rotation == 90)
				{
					index = x * height + (height - 1 - y);
				}
				else if (rotation == 180)
				{
					index = (height - 1 - y) * width + (width - 1 - x);
				}
				else
				{
					index = (width - 1 - x) * height + y;
				}
				turned[index] = data[row + x];
			}
		}
		return turned;
	}
}

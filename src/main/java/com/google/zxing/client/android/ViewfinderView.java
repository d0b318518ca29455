package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.android.oldcamera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens the screen outside the framing square and, while scanning,
 * sweeps a red laser line through it and shows the possible result points the decoder reports.
 */
public final class ViewfinderView extends View implements ResultPointCallback
{
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;
	private static final int LASER_COLOR = 0xFFCC0000;
	private static final int POINT_COLOR = 0xC0FFBD21;
	private static final long ANIMATION_DELAY = 80L;
	
	/** Whether the scanning animation runs; off while the scanned barcode image is shown. */
	public boolean scanning = true;
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
	private int laserPosition;
	
	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * The framing square in screen coordinates (empty until the camera is laid out).
	 */
	public final Rect getFrame()
	{
		Context context = getContext();
		if (context instanceof CaptureActivity)
		{
			CameraManager cameraManager = ((CaptureActivity) context).cameraManager;
			if (cameraManager != null)
			{
				Rect frame = cameraManager.getFramingRect();
				if (frame != null)
				{
					return new Rect(frame);
				}
			}
		}
		return new Rect();
	}
	
	@Override
	public final void foundPossibleResultPoint(ResultPoint point)
	{
		synchronized (possibleResultPoints)
		{
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > 20)
			{
				possibleResultPoints.remove(0);
			}
		}
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
		Rect frame = getFrame();
		if (frame.isEmpty())
		{
			// The camera isn't laid out yet: look again shortly
			postInvalidateDelayed(ANIMATION_DELAY);
			return;
		}
		int width = getWidth();
		int height = getHeight();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
		
		if (!scanning)
		{
			synchronized (possibleResultPoints)
			{
				possibleResultPoints.clear();
			}
			return;
		}
		
		// Laser line sweeping down the square
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(LASER_COLOR);
		laserPosition = (laserPosition + Math.max(1, frame.height() / 40)) % Math.max(1, frame.height());
		int laserY = frame.top + laserPosition;
		canvas.drawRect(frame.left + 2, laserY - 1, frame.right - 1, laserY + 2, paint);
		
		// Possible result points, given in preview-frame coordinates of the cropped square
		Context context = getContext();
		CameraManager cameraManager = context instanceof CaptureActivity ? ((CaptureActivity) context).cameraManager : null;
		Rect previewFrame = cameraManager != null ? cameraManager.getFramingRectInPreview() : null;
		if (previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0)
		{
			float scaleX = frame.width() / (float) previewFrame.width();
			float scaleY = frame.height() / (float) previewFrame.height();
			paint.setColor(POINT_COLOR);
			synchronized (possibleResultPoints)
			{
				for (ResultPoint point : possibleResultPoints)
				{
					canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6.0f, paint);
				}
				possibleResultPoints.clear();
			}
		}
		
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}

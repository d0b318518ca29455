package detector;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.client.android.oldcamera.CameraManager;

/**
 * One-shot preview callback: CameraManager.requestPreviewFrame sets the decoder's handler and the
 * message code; the next frame is sent there as (code, width, height, data) and the handler is
 * dropped until the next request.
 */
public final class PreviewCallback implements Camera.PreviewCallback
{
	public final CameraConfigurationManager configManager;
	public final CameraManager cameraManager;
	public Handler callback;
	public int message;
	
	public PreviewCallback(CameraConfigurationManager configManager, CameraManager cameraManager)
	{
		this.configManager = configManager;
		this.cameraManager = cameraManager;
	}
	
	@Override
	public final void onPreviewFrame(byte[] data, Camera camera)
	{
		Point cameraResolution = configManager.cameraResolution;
		Handler thePreviewHandler = callback;
		if (cameraResolution != null && thePreviewHandler != null)
		{
			thePreviewHandler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
			callback = null;
		}
		else
		{
			Log.d("PreviewCallback", "Got preview callback, but no handler or resolution available");
		}
	}
}

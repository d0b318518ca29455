package detector;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.client.android.CaptureActivity;

import java.util.List;

/**
 * Holds the preview size CameraManager chose and applies the scanner's camera parameters: focus
 * mode, the torch as the activity's flash state asks, the preview size. The torch statics work on
 * any open camera.
 */
public final class CameraConfigurationManager
{
	public final CaptureActivity activity;
	/** Preview size in the sensor's orientation; set by CameraManager.openDriver. */
	public Point cameraResolution;
	
	/**
	 * @param kind kind selector of the class this one was merged in (CameraManager passes 4); no
	 *             other kind is left
	 */
	public CameraConfigurationManager(int kind, CaptureActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * @param safeMode set on the retry after the full parameters were refused: only the preview
	 *                 size and the plain auto focus are then applied
	 */
	public final void setDesiredCameraParameters(boolean safeMode, Camera camera)
	{
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null)
		{
			Log.w("CameraConfiguration", "Device error: no camera parameters are available. Proceeding without configuration.");
			return;
		}
		
		List<String> focusModes = parameters.getSupportedFocusModes();
		String focusMode = findValue(focusModes, Camera.Parameters.FOCUS_MODE_AUTO);
		if (!safeMode && focusMode == null)
		{
			focusMode = findValue(focusModes, Camera.Parameters.FOCUS_MODE_MACRO);
		}
		if (focusMode != null && !focusMode.equals(parameters.getFocusMode()))
		{
			parameters.setFocusMode(focusMode);
		}
		
		if (!safeMode)
		{
			setTorchMode(parameters, activity.flashMode == 3);
		}
		
		Point resolution = cameraResolution;
		if (resolution != null)
		{
			parameters.setPreviewSize(resolution.x, resolution.y);
		}
		camera.setParameters(parameters);
		
		// The camera may have picked another size: keep the one it really uses
		Camera.Parameters afterParameters = camera.getParameters();
		Camera.Size afterSize = afterParameters != null ? afterParameters.getPreviewSize() : null;
		if (afterSize != null && resolution != null && (resolution.x != afterSize.width || resolution.y != afterSize.height))
		{
			Log.w("CameraConfiguration", "Camera said it supported preview size " + resolution.x + 'x' + resolution.y
					+ ", but after setting it, preview size is " + afterSize.width + 'x' + afterSize.height);
			cameraResolution = new Point(afterSize.width, afterSize.height);
		}
	}
	
	public static boolean canSetTorch(Camera camera)
	{
		if (camera == null)
		{
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		return parameters != null && findValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON) != null;
	}
	
	public static boolean isTorchOn(Camera camera)
	{
		if (camera == null)
		{
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null)
		{
			return false;
		}
		String flashMode = parameters.getFlashMode();
		return Camera.Parameters.FLASH_MODE_ON.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
	}
	
	public static void setTorch(boolean on, Camera camera)
	{
		Camera.Parameters parameters = camera.getParameters();
		if (parameters != null && setTorchMode(parameters, on))
		{
			camera.setParameters(parameters);
		}
	}
	
	/**
	 * @return whether the parameters were changed
	 */
	private static boolean setTorchMode(Camera.Parameters parameters, boolean on)
	{
		List<String> flashModes = parameters.getSupportedFlashModes();
		String flashMode = on
				? findValue(flashModes, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON)
				: findValue(flashModes, Camera.Parameters.FLASH_MODE_OFF);
		if (flashMode == null || flashMode.equals(parameters.getFlashMode()))
		{
			return false;
		}
		parameters.setFlashMode(flashMode);
		return true;
	}
	
	private static String findValue(List<String> supportedValues, String... desiredValues)
	{
		if (supportedValues != null)
		{
			for (String desiredValue : desiredValues)
			{
				if (supportedValues.contains(desiredValue))
				{
					return desiredValue;
				}
			}
		}
		return null;
	}
}

/*
 * Click handler for two capture-screen buttons: action 0 steps the activity's flashMode and
 * applies it, while any other action behaves like Back. The cycle is 2 -> 3 -> 4 -> 2, but the
 * wrap lands on 3 when the sensor listener has no sensor. Mode 2 hands control to the sensor
 * listener; modes 3 and 4 stop it and set the torch on or off.
 */
package barcode.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.oldcamera.CameraManager;

import detector.CameraConfigurationManager;

import scanning.CameraSensorListener;

public final class ClickActionListener implements View.OnClickListener
{
	public final int action;
	public final CaptureActivity activity;
	
	public ClickActionListener(CaptureActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		switch (action)
		{
			case 0: // Flash
				if (activity.flashMode == 2)
				{
					activity.flashMode = 3;
				}
				else if (activity.flashMode == 3)
				{
					activity.flashMode = 4;
				}
				else
				{
					// Covers 4 and any other value; e.g. from 4 with no sensor the next mode is 3,
					// so mode 2 is skipped.
					activity.flashMode = activity.sensorListener.sensor != null ? 2 : 3;
				}
				
				activity.updateFlashIcon();
				if (activity.flashMode == 2)
				{
					// Start listening to the sensor unless already registered
					CameraSensorListener sensorListener = activity.sensorListener;
					CameraManager cameraManager = activity.cameraManager;
					Sensor sensor = sensorListener.sensor;
					// A non-null cameraManager on the listener marks it as already registered, so
					// repeated taps never register it twice; storing the manager records the
					// registration.
					if (sensor != null && sensorListener.cameraManager == null)
					{
						((SensorManager) sensorListener.context.getSystemService(Context.SENSOR_SERVICE)).registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
						sensorListener.cameraManager = cameraManager;
					}
				}
				else
				{
					activity.sensorListener.stop();
					CameraManager cameraManager = activity.cameraManager;
					boolean torchOn = activity.flashMode == 3;
					// Reading the torch state and changing it happen under the manager's monitor,
					// so other code locking the same manager cannot run between them; the camera
					// is read again and null-checked before the torch is set.
					synchronized (cameraManager)
					{
						Camera camera = cameraManager.camera;
						// Touches the torch only when its current state differs from the wanted
						// one, which is on for mode 3 and off for mode 4.
						if (torchOn != CameraConfigurationManager.isTorchOn(camera))
						{
							Camera currentCamera = cameraManager.camera;
							if (currentCamera != null)
							{
								CameraConfigurationManager.setTorch(torchOn, currentCamera);
							}
						}
					}
				}
				break;
				
			default: // Exit
				activity.onBackPressed();
		}
	}
}

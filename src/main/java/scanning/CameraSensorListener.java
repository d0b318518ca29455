package scanning;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.zxing.client.android.oldcamera.CameraManager;

import detector.CameraConfigurationManager;

/**
 * Automatic flash: while registered (cameraManager set) it follows the light sensor and turns the
 * torch on in the dark and off again in bright light. sensor is null on devices without one.
 */
public final class CameraSensorListener implements SensorEventListener
{
	private static final float TOO_DARK_LUX = 45.0f;
	private static final float BRIGHT_ENOUGH_LUX = 450.0f;
	
	public final Context context;
	public final Sensor sensor;
	public CameraManager cameraManager;
	
	public CameraSensorListener(Context context)
	{
		this.context = context;
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
	}
	
	/**
	 * Starts following the light for the given camera, unless already registered.
	 */
	public final void start(CameraManager cameraManager)
	{
		if (sensor != null && this.cameraManager == null)
		{
			((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			this.cameraManager = cameraManager;
		}
	}
	
	public final void stop()
	{
		if (cameraManager != null)
		{
			((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
			cameraManager = null;
		}
	}
	
	@Override
	public final void onSensorChanged(SensorEvent sensorEvent)
	{
		float ambientLightLux = sensorEvent.values[0];
		CameraManager theCameraManager = cameraManager;
		if (theCameraManager == null)
		{
			return;
		}
		if (ambientLightLux <= TOO_DARK_LUX)
		{
			setTorch(theCameraManager, true);
		}
		else if (ambientLightLux >= BRIGHT_ENOUGH_LUX)
		{
			setTorch(theCameraManager, false);
		}
	}
	
	private static void setTorch(CameraManager cameraManager, boolean on)
	{
		synchronized (cameraManager)
		{
			Camera camera = cameraManager.camera;
			if (camera != null && on != CameraConfigurationManager.isTorchOn(camera))
			{
				CameraConfigurationManager.setTorch(on, camera);
			}
		}
	}
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}

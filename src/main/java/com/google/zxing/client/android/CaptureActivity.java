package com.google.zxing.client.android;

import akcl.dev.grm.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import barcode.scanner.ClickActionListener;
import barcode.scanner.DecodeHandler;
import barcode.scanner.ResultMessageRunnable;

import blink.Blinker;

import com.app.mobile.AutoRotationListener;
import com.app.mobile.RotationSettingObserver;
import com.app.mobile.Utils;
import com.google.zxing.client.android.oldcamera.CameraManager;

import detector.CameraConfigurationManager;

import feedback.ScanFeedback;

import java.util.List;

import scanning.CameraSensorListener;

/**
 * The barcode scanner screen. The engine opens it through BarcodeScannerImpl.showScanner with a hint
 * message and the barcode formats to look for (BarcodeFormat ordinal + 1; none = all). Every code read
 * is broadcast as com.zxing.scanner.BARCODE_RECEIVED (by DecodeHandler), the engine answers with
 * showResultMessage, and closing the screen broadcasts com.zxing.scanner.BROADCAST_ON_CLOSE_ACTION.
 * It follows the device rotation itself (AutoRotationListener, unless rotation is locked in the
 * system settings).
 */
public class CaptureActivity extends ComponentActivity
{
	private static final String TAG = "CaptureActivity";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_FORMATS = "formats";
	
	/** The scanner on screen, or null. */
	public static CaptureActivity sActivity;
	/** Blinks the result message after a failure; stopped by the next message. */
	public static Blinker resultBlinker;
	
	public CameraManager cameraManager;
	public DecodeHandler decodeHandler;
	public ViewfinderView viewfinderView;
	/** Shows hintMessage above the framing square. */
	public TextView hintText;
	/** Result message of the engine, green (accepted) or blinking red. */
	public TextView resultText;
	public InactivityTimer inactivityTimer;
	public ScanFeedback scanFeedback;
	/** Light sensor driving the automatic flash. */
	public CameraSensorListener sensorListener;
	/** Holds resultImage, the image of the scanned barcode, placed over the framing square. */
	public RelativeLayout resultLayout;
	public ImageView resultImage;
	/** The hint message passed to showScanner. */
	public String hintMessage;
	/** Whether the engine accepted the last code (showResultMessage). */
	public boolean resultAccepted;
	public AutoRotationListener orientationListener;
	/** Rotation is locked in the system settings. */
	public boolean rotationLocked;
	/** When the pending orientation deviceOrientation was first seen, 0 when none is pending. */
	public long pendingOrientationSince;
	/** The orientation applied and the orientation the device is turned to. */
	public int appliedOrientation, deviceOrientation;
	/** Draws the result points on the barcode image. */
	public Canvas resultCanvas;
	public Paint resultPaint;
	/** Flash: 2 automatic (light sensor), 3 on, 4 off. */
	public int flashMode = 4;
	/** The requested orientation in force (ActivityInfo.SCREEN_ORIENTATION_*). */
	public int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/** Holds hintText and resultText; CameraManager fits it above the framing square. */
	public View hintView;
	public ImageView flashButton;
	public RotationSettingObserver rotationObserver;
	public int[] formats;
	public boolean permissionRequested;
	
	public static void showScanner(Activity activity, String message, int[] formats)
	{
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_FORMATS, formats);
		activity.startActivity(intent);
	}
	
	public static void closeScanner()
	{
		CaptureActivity activity = sActivity;
		if (activity != null)
		{
			activity.finish();
		}
	}
	
	public static void showResultMessage(boolean status, String text)
	{
		CaptureActivity activity = sActivity;
		if (activity != null)
		{
			activity.resultAccepted = status;
			activity.runOnUiThread(new ResultMessageRunnable(0, activity, text));
		}
	}
	
	public static boolean isInMultiWindowMode(Activity activity)
	{
		return Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zxing_capture);
		
		viewfinderView = findViewById(R.id.viewfinder_view);
		hintView = findViewById(R.id.hint_view);
		hintText = findViewById(R.id.hint_text);
		resultText = findViewById(R.id.result_text);
		resultLayout = findViewById(R.id.result_layout);
		resultImage = findViewById(R.id.result_image);
		flashButton = findViewById(R.id.flash_button);
		flashButton.setOnClickListener(new ClickActionListener(this, 0));
		findViewById(R.id.exit_button).setOnClickListener(new ClickActionListener(this, 1));
		readIntent(getIntent());
		
		resultCanvas = new Canvas();
		resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		resultPaint.setColor(0xC099CC00);
		resultPaint.setStrokeCap(Paint.Cap.ROUND);
		
		inactivityTimer = new InactivityTimer(this);
		scanFeedback = new ScanFeedback(this);
		sensorListener = new CameraSensorListener(this);
		
		rotationObserver = new RotationSettingObserver(this, new Handler(Looper.getMainLooper()), 3);
		orientationListener = new AutoRotationListener(this, this);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent(intent);
	}
	
	private void readIntent(Intent intent)
	{
		hintMessage = intent.getStringExtra(EXTRA_MESSAGE);
		formats = intent.getIntArrayExtra(EXTRA_FORMATS);
		hintText.setText(hintMessage);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			// Resumed again once answered; a refusal closes the scanner
			if (permissionRequested)
			{
				finish();
			}
			else
			{
				permissionRequested = true;
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
			}
			return;
		}
		
		cameraManager = new CameraManager(this);
		decodeHandler = new DecodeHandler(this, cameraManager, formats);
		try
		{
			// Posts restart_preview to decodeHandler, which starts decoding
			cameraManager.openDriver();
		}
		catch (RuntimeException e)
		{
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
		if (cameraManager.camera == null)
		{
			finish();
			return;
		}
		
		flashButton.setVisibility(CameraConfigurationManager.canSetTorch(cameraManager.camera) ? View.VISIBLE : View.GONE);
		updateFlashIcon();
		if (flashMode == 2)
		{
			sensorListener.start(cameraManager);
		}
		scanFeedback.update();
		inactivityTimer.onActivity();
		orientationListener.enable();
	}
	
	@Override
	public void onPause()
	{
		DecodeHandler handler = decodeHandler;
		if (handler != null)
		{
			decodeHandler = null;
			handler.decodeThread.quit();
			handler.removeMessages(R.id.decode_succeeded);
			handler.removeMessages(R.id.decode_failed);
			handler.removeMessages(R.id.restart_preview);
		}
		inactivityTimer.cancel();
		sensorListener.stop();
		scanFeedback.close();
		orientationListener.disable();
		CameraManager cameraManager = this.cameraManager;
		if (cameraManager != null)
		{
			cameraManager.close();
			if (cameraManager.surfaceView != null)
			{
				((ViewGroup) findViewById(R.id.main_layout)).removeView(cameraManager.surfaceView);
			}
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		getContentResolver().unregisterContentObserver(rotationObserver);
		Blinker blinker = resultBlinker;
		if (blinker != null)
		{
			blinker.stop();
			resultBlinker = null;
		}
		if (sActivity == this)
		{
			sActivity = null;
		}
		if (isFinishing())
		{
			Intent intent = new Intent("com.zxing.scanner.BROADCAST_ON_CLOSE_ACTION");
			intent.setPackage(getPackageName());
			sendToReceivers(this, intent);
		}
		super.onDestroy();
	}
	
	/**
	 * Sends the broadcast to each receiver of the app declared for it (explicitly, as broadcasts to
	 * manifest receivers must be from Android 8).
	 */
	public static void sendToReceivers(Context context, Intent intent)
	{
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo resolveInfo : receivers)
		{
			ActivityInfo info = resolveInfo.activityInfo;
			intent.setClassName(info.packageName, info.name);
			context.sendBroadcast(intent);
		}
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation)
	{
		screenOrientation = requestedOrientation;
		super.setRequestedOrientation(requestedOrientation);
	}
	
	/**
	 * Shows the flash button's icon for flashMode.
	 */
	public final void updateFlashIcon()
	{
		int icon;
		if (flashMode == 2)
		{
			icon = R.drawable.camera_flash_auto_btn;
		}
		else if (flashMode == 3)
		{
			icon = R.drawable.camera_flash_on_btn;
		}
		else
		{
			icon = R.drawable.camera_flash_off_btn;
		}
		flashButton.setImageResource(icon);
	}
	
	/**
	 * The requested orientation that keeps the screen upright at a display rotation (Surface.ROTATION_*).
	 */
	public final int rotationToOrientation(int rotation)
	{
		return Utils.rotationToOrientation(rotation);
	}
}

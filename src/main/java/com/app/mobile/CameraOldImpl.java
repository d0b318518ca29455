/*
 * Drives a device camera through the legacy android.hardware.Camera API for a capture activity.
 * configure stores the requested settings, and openCamera opens the device, applies picture size,
 * flash, JPEG quality and focus mode, then attaches a preview view to the container. A photo is
 * taken by autoFocus, whose callback onAutoFocus calls takePicture; onPictureTaken decodes the
 * JPEG, builds a rotation and mirror matrix, and posts a SaveTask on the UI thread, while
 * savePicture writes either the untouched JPEG bytes or a bitmap redrawn by transformBitmap. The
 * camera, helper, preview and running fields are shared state that release clears and openCamera
 * rebuilds, and video needs prepareRecorder before startRecording.
 */
package com.app.mobile;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CameraOldImpl implements CameraController, Camera.AutoFocusCallback, Camera.PictureCallback {
	public Camera camera;
	public CaptureActivity activity;
	public FrameLayout container;
	public CameraPreview preview;
	public String watermark;
	public String flashMode;
    /**
     * Only when this is 0 does openCamera set picture size, flash mode and JPEG quality.
     */
    public int sizeMode;
    public int jpegQuality;
    public int targetWidth;
    public int targetHeight;
    /**
     * Holds a native id from mapToNativeCameraId (0, 1 or -1); switchCamera toggles it between 0
     * and 1.
     */
    public int cameraId;
    public boolean keepOriginal;
	public boolean rotateImage;
	/**
	 * Set by openCamera and cleared by release, each change posting a MultiTaskRunnable on the UI
	 * thread; setFlashMode and switchCamera do nothing while it is false.
	 */
	public boolean running;
	public CameraAutoFocus helper;

	@Keep
	public CameraOldImpl() { }

	/**
	 * Redraws source into a new bitmap, optionally through matrix, in grayscale RGB_565 when
	 * reduceColors is set, and with watermark text at the bottom; returns null after three failed
	 * allocations.
	 */
	public static Bitmap transformBitmap(Bitmap source, Matrix matrix, boolean reduceColors, String watermark) {
        int targetWidth = source.getWidth(), targetHeight = source.getHeight();
		RectF sourceRect = new RectF(0, 0, targetWidth, targetHeight);
		Bitmap bmResult = null;
		RectF targetRect = null;

		// Counts allocation failures: the first two retry at 0.75 and then 0.5625 of the mapped
		// size, and the third leaves the loop with bmResult still null.
		int memFail = 0;
		while (true) {
			if (matrix != null) {
				targetRect = new RectF();
				// The target size is the bounding box of the transformed source, so a 4000x3000
				// source rotated by 90 degrees gives a 3000x4000 bitmap.
				matrix.mapRect(targetRect, sourceRect);
				targetWidth = Math.round(targetRect.width());
				targetHeight = Math.round(targetRect.height());
			}

			try {
                bmResult = Bitmap.createBitmap(targetWidth, targetHeight, reduceColors ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				if (++memFail > 2) break;
				App.NativeOnLowMemory();
				System.gc();

				// Retry with a smaller target
				if (matrix == null) matrix = new Matrix();
				matrix.postScale(.75f, .75f);
				continue;
			}
			if (bmResult != null) {
                bmResult.setDensity(source.getDensity());
				Canvas canvas = new Canvas(bmResult);
				Paint paint = null;
				// Zero saturation turns the drawn image gray, matching the RGB_565 config chosen
				// above.
				if (reduceColors) {
					ColorMatrix saturation = new ColorMatrix();
					saturation.setSaturation(0);

					paint = new Paint();
					paint.setColorFilter(new ColorMatrixColorFilter(saturation));
				}
                // Rotation or mirroring can map the image to negative coordinates, so the canvas
                // is shifted by the box's top-left corner to bring it inside the bitmap.
                if (targetRect != null) {
                    canvas.translate(-targetRect.left, -targetRect.top);
                    canvas.concat(matrix);
                }
                canvas.drawBitmap(source, 0, 0, paint);

                // watermark must be non-null here since isEmpty is called on it.
                if (!watermark.isEmpty()) {
                    TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    tp.setColor(Color.YELLOW);
                    tp.setShadowLayer(1, 1, 1, Color.argb(1, 255, 140, 0));

                    // Text size and margin scale with the shorter side relative to 288 px: for
                    // 3000x4000, scale is about 10.42, text size 125 and offset 83.
                    float scale = (float)(targetHeight > targetWidth ? targetWidth : targetHeight) / 288.0f;
                    tp.setTextSize((int) (12 * scale + 0.5f));

                    int offset = (int) (8 * scale + 0.5f);
                    int clipWidth = canvas.getWidth() - offset * 2;

                    Layout.Alignment horizontal = Layout.Alignment.ALIGN_OPPOSITE;
                    // ALIGN_OPPOSITE right-aligns the text, which wraps inside clipWidth.
                    StaticLayout ml = new StaticLayout(watermark, tp, clipWidth, horizontal, 1.0f, 0, false);

                    float textY = targetHeight - ml.getHeight() - offset;
                    // Dropping the matrix draws the text upright in bitmap space; since the canvas
                    // width equals targetWidth, the x shift works out to offset, leaving equal
                    // margins on both sides.
                    canvas.setMatrix(null);
                    canvas.translate(targetWidth - clipWidth - offset, textY);
                    ml.draw(canvas);
                }

                // Detaches the result from the canvas before it is returned.
                canvas.setBitmap(null);
				break;
			}
		}
		return bmResult;
	}

	/**
	 * Slots 0 and 1 pass through unchanged; any other value picks 0 if a back camera is reported,
	 * else 1 if a front one is, else -1.
	 */
	public static int mapToNativeCameraId(int space) {
		int id = 0;
		if (space == 0) id = 0;
		else if (space == 1) id = 1;
        else {
            PackageManager pm = App.sActivity.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) id = 0;
            else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) id = 1;
            else id = -1;
        }
		return id;
	}

    @Keep
	public static int[] getSupportedCameraResolutions(int space) {
		int cameraId = mapToNativeCameraId(space);
		int res[] = null;
		try {
			Camera camera = null;
			try {
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				// Falls back to camera 0 only when id 1 was requested and the device reports a
				// front camera; a throw from that second open is swallowed below and yields null.
				if (cameraId != 1 || !App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
					camera = null;
				}
				else camera = Camera.open(0);
			}

			if (camera != null) {
				List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
				if (list != null) {
					res = new int[list.size() * 2 + 1];
					res[0] = list.size();
					for (int i = 0; i < list.size(); ++i) {
						res[i*2 + 1] = list.get(i).width;
						res[i*2 + 2] = list.get(i).height;
					}
				}
				camera.release();
			}
		} catch (Exception e){
			// Errors are ignored; whatever was collected so far is returned
		}
		return res;
	}

	@Keep
	public static boolean hasSeveralCameras() {
		// Requires the front slot to be supported and more than one camera to be reported.
		return isSpecificDeviceCameraSupported(1) && Camera.getNumberOfCameras() > 1;
	}

	@Keep
	public static boolean isSpecificDeviceCameraSupported(int deviceId) {
        boolean res = false;
        // An id of -1 matches neither case, so the result stays false.
        switch(mapToNativeCameraId(deviceId)) {
            case 0:
                res = App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                break;
            case 1:
                res = App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
                break;
        }
        return res;
	}

	/**
	 * Called from openCamera with the chosen picture size, which is null when sizeMode is nonzero;
	 * then no preview size or aspect ratio is set here.
	 */
	public void createPreview(Camera.Size screenSize) {

		final CaptureActivity activity = this.activity;
		final Camera camera = this.camera;

		CameraPreview newPreview = new CameraPreview(activity);
		newPreview.viewSize = new Point();
		newPreview.camera = camera;
		SurfaceHolder holder = newPreview.getHolder();
		holder.addCallback(newPreview);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		if (screenSize != null) {
			newPreview.previewSize = newPreview.chooseOptimalPreviewSize(camera.getParameters().getSupportedPreviewSizes(), screenSize.width, screenSize.height);
			int width = screenSize.width;
			int height = screenSize.height;
			// Aspect ratio is short side over long side, so 4000x3000 gives 0.75 in either
			// orientation.
			newPreview.targetAspectRatio = width > height ? (float) height / width : (float) width / height;
		}
		preview = newPreview;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// Index 0 puts the preview beneath the container's other children.
		container.addView(preview, 0, params);
	}

	/**
	 * On success stores the opened id, configures parameters, builds the preview and marks the
	 * controller running; any failure finishes the activity with a message.
	 */
	public void openCamera(int cameraId) {
		Camera.Parameters parameters;
		List<Camera.Size> supportedPictureSizes;
		List<String> supportedFlashModes;
		List<String> supportedFocusModes;
		Camera.Size optmSize = null;

        this.camera = null;
		try {
			if (Camera.getNumberOfCameras() > 0) {
				try {
					this.camera = Camera.open(cameraId);
				} catch (Exception e) {
					// If opening id 1 throws and a front camera is reported, camera 0 is opened
					// instead, and cameraId then records 1.
					if (cameraId == 1 && App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
						this.camera = Camera.open(0);
					}
				}

				if (this.camera != null) {
					this.cameraId = cameraId;
					// Rotates the preview by 90 degrees for portrait display.
					this.camera.setDisplayOrientation(90);

					parameters = this.camera.getParameters();
					supportedFocusModes = parameters.getSupportedFocusModes();

					if (sizeMode == 0){
						supportedPictureSizes = parameters.getSupportedPictureSizes();
						supportedFlashModes = parameters.getSupportedFlashModes();
						parameters.setJpegQuality(jpegQuality);
						if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) parameters.setFlashMode(flashMode);
						// An explicit target needs both dimensions nonzero; otherwise the maximum
						// under SizeComparator(1) is taken.
						if (this.targetWidth != 0 && this.targetHeight != 0) optmSize = findPictureSize(supportedPictureSizes);
						else optmSize = Collections.max(supportedPictureSizes, new SizeComparator(1));
						parameters.setPictureSize(optmSize.width, optmSize.height);
					}

					// Continuous-picture focus is preferred, then auto; if neither is listed the
					// mode is left as the camera reports it.
					if (supportedFocusModes.contains("continuous-picture")) parameters.setFocusMode("continuous-picture");
					else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

					this.camera.setParameters(parameters);

					helper = new CameraAutoFocus(this.camera);
					createPreview(optmSize);

					// After a release, running is false again, so each reopen posts the runnable
					// once.
					if (!running) {
						running = true;
						activity.runOnUiThread(new MultiTaskRunnable(4, this));
					}
					return;
				}
			}
			// Reached when no cameras exist or the open failed without a fallback.
			activity.finishWithFile("Camera opening error.");
		} catch(Exception e) {
			e.printStackTrace();
			activity.finishWithFile(Utils.getExceptionMessage(e));
		}
	}

    @Override
    public void configure(
            final CaptureActivity activity,
            final FrameLayout container,
            int cameraId,
            int sizeMode,
            int jpegQuality,
            int targetWidth,
            int targetHeight,
            boolean keepOriginal,
            int flashMode,
            String watermark,
            boolean rotateImage
    )
    {
        this.activity = activity;
        this.container = container;

        this.sizeMode = sizeMode;
        int sdk = android.os.Build.VERSION.SDK_INT;
        // On API levels 26 to 28 the quality is capped at 95.
        if (sdk >= 26 && sdk <= 28) jpegQuality = Math.min(jpegQuality, 95);
        this.jpegQuality = jpegQuality;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.keepOriginal = keepOriginal;
        // Flash code 0 means off, 1 means on and any other value auto.
        this.flashMode = (flashMode == 0) ? Camera.Parameters.FLASH_MODE_OFF : ((flashMode == 1) ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_AUTO);
        this.watermark = watermark;
        this.rotateImage = rotateImage;
        this.cameraId = mapToNativeCameraId(cameraId);
    }

    @Override
    public void setFlashMode(int mode) {
        // The field keeps the new mode even when the camera does not list it, though the
        // parameters are left unchanged then.
        if (running) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            flashMode = (mode == 0) ? Camera.Parameters.FLASH_MODE_OFF : ((mode == 1) ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_AUTO);
            if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        }
    }

    @Override
    public void autoFocus() {
        // The focus helper is cancelled first so it no longer works on the camera before the mode
        // is switched to auto.
        if (helper != null) {
            helper.cancelFocus();
            helper = null;
        }

		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);
		// This object is the focus callback, so onAutoFocus fires next and takes the picture.
		camera.autoFocus(this);
	}

    @Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			// The picture is taken whether focusing succeeded or not; this object, passed as the
			// JPEG callback, receives the data in onPictureTaken.
			this.camera.takePicture(null, null, this);
		} catch (RuntimeException e) {
			e.printStackTrace();
			activity.finishWithFile(Utils.getExceptionMessage(e));
		}
	}

    @Override
	public void startRecording(MediaRecorder mediaRecorder) {
		// Starts the activity's own recorder, points the record button at the activity and
		// restarts the timer from now.
		final CaptureActivity scopeActivity = activity;

		scopeActivity.isRecording = true;
		scopeActivity.mediaRecorder.start();
		scopeActivity.recordButton.setOnClickListener(activity);
		scopeActivity.timerView.setBase(SystemClock.elapsedRealtime());
		scopeActivity.timerView.start();
	}

    @Override
    public boolean hasFlash() {
        if (camera != null) {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            // More than one mode is needed, since a single listed mode offers no choice.
            return(modes != null && modes.size() > 1);
        }
        return false;
    }

    @Override
    public void switchCamera() {
        if (running) {
            // release clears running and openCamera sets it again for the other camera.
            release();
            openCamera((this.cameraId == 0) ? 1 : 0);
        }
    }

    @Override
    public void prepareRecorder(MediaRecorder mediaRecorder) {
        if (helper != null) {
            helper.cancelFocus();
            helper = null;
        }

        // The preview is stopped and the camera unlocked before MediaRecorder takes it; audio and
        // video sources are set before setProfile, as MediaRecorder requires.
        camera.stopPreview();
        camera.unlock();

        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // jpegQuality doubles as the video quality switch: 0 selects the high profile, any other
        // value the low one.
        if (jpegQuality == 0) {
            if (cameraId == 0) mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            else mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_HIGH));
        }
        else {
            CamcorderProfile p = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            if (p == null) {
                // If no default low profile exists, camera 0's low profile is forced to MPEG-4 at
                // 15 frames per second.
                p = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
                p.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                p.videoFrameRate = 15;
            }
            mediaRecorder.setProfile(p);
        }

        mediaRecorder.setOrientationHint(CaptureActivity.getCameraRotation(cameraId == 0));
        mediaRecorder.setPreviewDisplay(preview.getHolder().getSurface());
    }

	@Override
	public void onPictureTaken(byte[] _data, Camera _camera) {

        _camera.cancelAutoFocus();
		_camera.stopPreview();

		if (activity != null) {
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);
			} catch (OutOfMemoryError e) {
				App.NativeOnLowMemory();
				System.gc();
				try {
					bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);
				} catch (OutOfMemoryError e1) {
					activity.finishCancelled();
					return;
				}
			}

            PhotoData pd = new PhotoData();
			if (rotateImage) {
                pd.matrix = new Matrix();
				// A horizontal flip (x becomes -x) is added for the front camera, or when only a
				// front camera is reported.
				if (cameraId == 1 || (!isSpecificDeviceCameraSupported(0) && isSpecificDeviceCameraSupported(1))){
					Matrix m = new Matrix();
					m.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1});
					pd.matrix.postConcat(m);
                    pd.mirrored = true;
				}
                // preRotate makes the rotation apply before the flip; the angle is also kept in
                // pd.zoom.
                pd.matrix.preRotate(pd.zoom = CaptureActivity.getCameraRotation(cameraId == 0));
                // A back camera with rotation 0 leaves an identity matrix, which is dropped so no
                // redraw is needed.
                if (pd.matrix.isIdentity()) pd.matrix = null;
			}

			// The original JPEG data is written as is only when no transformation is needed
			byte[] origData;
			// The untouched JPEG bytes are saved only with no matrix, no keepOriginal flag and an
			// empty watermark; otherwise savePicture redraws the bitmap.
			if (pd.matrix == null && !keepOriginal && watermark.isEmpty()) {
				origData = _data;
			} else {
				System.gc();
				origData = null;
			}

			final CaptureActivity scopeActivity = activity;
            // Clearing isCameraMode before posting lets only one SaveTask start per capture.
            if (scopeActivity.isCameraMode) {
                scopeActivity.isCameraMode = false;
                scopeActivity.runOnUiThread(new SaveTask(scopeActivity, bm, pd, origData, 0));
            }
		}
	}

    @Override
    public String savePicture(Bitmap bitmap, PhotoData data, byte[] origData) {
        String res = null;
        File file = Utils.createMediaFile(CaptureActivity.PHOTO_DIR, ".jpg");
        if (file != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (origData != null) {
                    fos.write(origData);
                    fos.flush();
                    res = file.getAbsolutePath();
                } else {
                    Bitmap bm2;
                    // keepOriginal is passed as reduceColors, so that flag yields a grayscale
                    // RGB_565 image.
                    if ((bm2 = transformBitmap(bitmap, data.matrix, keepOriginal, watermark)) != null) {
                        if (bm2.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos)) {
                            fos.flush();
                            res = file.getAbsolutePath();
                        } else
                            activity.finishWithError("Bitmap to JPEG compressing error.");
                    } else {
                        activity.finishCancelled();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                activity.finishWithError(Utils.getExceptionMessage(e));
            } finally {
                // Errors while closing are ignored; res already reflects the write.
                if (fos != null) try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }

	@Override
	public void onPause() {
		release();
	}

    @Override
	public void onResume() {
        // Reopens only when release has cleared the camera, using the stored native id.
        if (camera == null) openCamera(cameraId);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

    /**
     * An exact size wins; otherwise the closest width among sizes within 0.1 of the target ratio;
     * otherwise the closest width overall. For 1920x1080, sizes 1280x720 and 2048x1536 give
     * 1280x720, since 2048x1536's ratio differs by 0.44.
     */
    public Camera.Size findPictureSize(List<Camera.Size> mSupportedPreviewSizes) {
        if (mSupportedPreviewSizes == null) return null;

        Camera.Size optimalSize = null;
        double minWidthDiff = Double.MAX_VALUE;
        double minAspectDiff = Double.MAX_VALUE;

        // openCamera calls this only with both target dimensions nonzero.
        double targetRatio = (double) this.targetWidth / this.targetHeight;
        for (Camera.Size size : mSupportedPreviewSizes) {
            if (size.width == this.targetWidth && size.height == this.targetHeight) {
                optimalSize = size;
                break;
            }

            double ratio = (double) size.width / size.height;
            if ((Math.abs(ratio - targetRatio) <= 0.1) && (Math.abs(size.width - this.targetWidth) < minWidthDiff)) {
                optimalSize = size;
                minWidthDiff = Math.abs(size.width - this.targetWidth);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Without a ratio match, only width distance decides.
            for (Camera.Size size : mSupportedPreviewSizes) {
                if (Math.abs(size.width - this.targetWidth) < minAspectDiff) {
                    optimalSize = size;
                    minAspectDiff = Math.abs(size.width - this.targetWidth);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void release() {
        if (running) {
            running = false;
            activity.runOnUiThread(new MultiTaskRunnable(4, this));
        }

        if (helper != null) {
            helper.cancelFocus();
            helper = null;
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (container != null && preview != null) {
            container.removeView(preview);
            preview = null;
        }
    }
}

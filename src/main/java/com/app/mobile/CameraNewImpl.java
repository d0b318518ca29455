/*
 * Wraps the Android camera2 API behind CameraController to take still JPEG photos or feed video to
 * a MediaRecorder, and offers static queries about the device's cameras. configure stores the
 * settings and resolves a camera id. onResume starts a background HandlerThread and calls
 * openCamera, which adds a preview view, sets up an ImageReader (photo mode) or records video
 * sizes, reads flash and focus capabilities, then takes cameraLock and asks CameraManager to open
 * the device. takePicture sends a still request to the ImageReader, onImageAvailable decodes it
 * and builds a transform, and savePicture writes either the raw bytes or a rotated, watermarked
 * re-encode. release closes the session, device and reader under cameraLock, and onPause also
 * stops the background thread.
 */
package com.app.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class CameraNewImpl implements CameraController, ImageReader.OnImageAvailableListener {
    /**
     * Maps type 0 to a back lens and 1 to a front lens; any other type leaves requiredFacing null,
     * so the first id listed is returned. Otherwise it returns the first id whose LENS_FACING
     * equals the required one, for example "1" for type 1 when id "0" faces back and "1" faces
     * front. It returns null when there is no CameraManager, no match, or a CameraAccessException.
     */
    public static String findCameraId(int type) { // type: 0 - back, 1 - front, other - any
        String cameraId;
        CameraManager manager;
        Integer facing;
        Integer requiredFacing = null;

        if ((manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE)) != null) {
            switch (type) {
                case 0:
                    requiredFacing = CameraCharacteristics.LENS_FACING_BACK;
                    break;
                case 1:
                    requiredFacing = CameraCharacteristics.LENS_FACING_FRONT;
                    break;
            }

            try {
                for (final String item : manager.getCameraIdList()) {
                    facing = manager.getCameraCharacteristics(cameraId = item).get(CameraCharacteristics.LENS_FACING);
                    // A camera that reports no LENS_FACING is skipped when a specific facing is
                    // required, but is accepted when any camera will do.
                    if ((requiredFacing == null) || (facing != null && requiredFacing.compareTo(facing) == 0)) {
                        return cameraId;
                    }
                }
            } catch (CameraAccessException ignored) {}
        }

        return null;
    }

    /**
     * Returns true only when more than one camera id is listed; access errors and a missing
     * CameraManager both give false.
     */
    @Keep
    public static boolean hasSeveralCameras() {
        final CameraManager manager;

        if ((manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE)) != null) {
            try {
                return manager.getCameraIdList().length > 1;
            } catch (CameraAccessException ignored) {
                ignored.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only the first listed camera is checked: any reported hardware level other than LEGACY
     * counts as support, while no cameras, a missing level or any exception give false.
     */
    @Keep
    public static boolean isCamera2ApiSupported() {
        CameraManager manager;
        Integer level;
        String[] ids;

        if ((manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE)) != null) {
            try {
                ids = manager.getCameraIdList();
                if (ids.length > 0 &&
                    (level = manager.getCameraCharacteristics(ids[0]).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) != null &&
                    level != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return true;
                }
            } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * For types other than 0 and 1 this is true whenever at least one camera exists, because
     * findCameraId then accepts any facing.
     */
    @Keep
    public static boolean isSpecificDeviceCameraSupported(int type) { // 0 - back, 1 - front
        return findCameraId(type) != null;
    }

    /**
     * Returns null when no matching camera or no CameraManager is found; otherwise it returns the
     * flat size array built by getSupportedResolutions.
     */
    @Keep
    public static int[] getSupportedCameraResolutions(int type) { // 0 - back, 1 - front
        final String id;
        final CameraManager manager;

        return ((id = findCameraId(type)) == null || (manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE)) == null) ?
                null :
                getSupportedResolutions(id, manager);
    }

    /**
     * Packs the camera's JPEG output sizes as {count, w0, h0, w1, h1, ...}; for example sizes
     * 4000x3000 and 1920x1080 give {2, 4000, 3000, 1920, 1080}. It returns null when there is no
     * stream configuration map or when any exception is thrown.
     */
    private static int[] getSupportedResolutions(String id, CameraManager manager) {
        final StreamConfigurationMap map;
        final Size[] sizes;
        final int[] result;
        int i;

        try {
            if ((map = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)) != null) {
                sizes = map.getOutputSizes(ImageFormat.JPEG);
                result = new int[sizes.length * 2 + 1];
                result[i = 0] = sizes.length;
                while (i < sizes.length) {
                    // Size i lands at slots 2i+1 and 2i+2 because slot 0 holds the count.
                    result[i * 2 + 1] = sizes[i].getWidth();
                    result[i * 2 + 2] = sizes[i].getHeight();
                    i++;
                }
                return result;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Draws src into a new bitmap sized to the bounding box of src under matrix, then optionally
     * draws a watermark. If allocation fails, it frees memory and shrinks the transform by 0.75
     * before retrying. The third failed allocation ends the loop, and the method then returns
     * null. A null matrix draws at the original size unless an allocation failure forces a scale.
     */
    public static Bitmap rotateAndWatermark(Bitmap src, Matrix matrix, final String watermarkText) {
        Bitmap bitmapNew;
        int width, height, outMemoryCnt, x, y;
        Matrix transformMatrix;
        RectF srcRect, dstRect, watermarkTextRect;
        Canvas canvas;

        width = src.getWidth();
        height = src.getHeight();
        srcRect = new RectF(0, 0, width, height);
        dstRect = null;
        bitmapNew = null;
        outMemoryCnt = 0;
        transformMatrix = matrix;

        // The bounds are recomputed on every pass because transformMatrix may have been scaled
        // after an OutOfMemoryError. For example, 4000x3000 under a 90 degree rotation needs
        // 3000x4000, and after one failure the box becomes 2250x3000.
        do {
            if (transformMatrix != null) {
                dstRect = new RectF();
                transformMatrix.mapRect(dstRect, srcRect);
                width = Math.round(dstRect.width());
                height = Math.round(dstRect.height());
            }

            try {
                bitmapNew = Bitmap.createBitmap(width, height, src.getConfig());
            } catch (OutOfMemoryError e) {
                outMemoryCnt++;
                // Attempts one and two retry; the third failure (count 3) breaks out with
                // bitmapNew still null.
                if (outMemoryCnt > 2) {
                    break;
                }
                App.NativeOnLowMemory();
                System.gc();
                if (transformMatrix == null) {
                    // When no matrix was given, an identity matrix is created here so that the
                    // next pass computes dstRect and applies the scale.
                    transformMatrix = new Matrix();
                }
                // postScale applies after the existing transform, so the whole output shrinks
                // uniformly.
                transformMatrix.postScale(0.75f, 0.75f);
            }
        } while (bitmapNew == null);

        if (bitmapNew != null) {
            bitmapNew.setDensity(src.getDensity());
            canvas = new Canvas(bitmapNew);
            // Rotation can map the source into negative coordinates; a 90 degree turn of 4000x3000
            // about the origin spans x from -3000 to 0. Translating by -left and -top moves the
            // bounding box onto the bitmap before the transform is applied.
            if (dstRect != null) {
                canvas.translate(-dstRect.left, -dstRect.top);
                canvas.concat(transformMatrix);
            }

            canvas.drawBitmap(src, 0, 0, null);
            // An empty text skips the watermark entirely.
            if (!watermarkText.isEmpty()) {
                // Draw watermark text in the bottom right corner
                TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                int textSize, minDimension, padding;
                StaticLayout watermarkLayout;
                float scale;

                textPaint.setColor(0xFFFFFF00); // Yellow text color
                textPaint.setShadowLayer(1, 1, 1, Color.argb(1, 255, 140, 0)); // Draw dark orange shadow

                // Sizes scale with the smaller output dimension relative to 288. For example, 1080
                // gives scale 3.75, text size (int)(45 + 0.5) = 45 and padding (int)(30 + 0.5) =
                // 30.
                minDimension = width < height ? width : height;

                scale = ((float) minDimension) / 288;

                textSize = (int) (12 * scale + 0.5f);
                textPaint.setTextSize(textSize);

                padding = (int) (8 * scale + 0.5f);

                // width is reused as the layout width, which is the canvas width minus padding on
                // both sides. ALIGN_OPPOSITE pushes each line to the trailing edge of that box,
                // which gives the bottom-right placement.
                width = canvas.getWidth() - 2 * padding;
                watermarkLayout = new StaticLayout(watermarkText, textPaint, width,
                        Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);

                watermarkTextRect = new RectF(0, 0, width, watermarkLayout.getHeight());

                // Because the layout is as wide as the canvas minus twice the padding, x always
                // works out to padding. y puts the last line padding pixels above the bottom edge.
                x = (int) (canvas.getWidth() - watermarkTextRect.width() - padding);
                y = (int) (canvas.getHeight() - watermarkTextRect.height() - padding);

                // Clearing the matrix drops the rotation and offset used for the photo, so the
                // watermark is drawn upright in output-bitmap coordinates.
                canvas.setMatrix(null);
                canvas.translate(x, y);
                watermarkLayout.draw(canvas);
            }

            // Detaches the canvas from the bitmap once drawing is finished.
            canvas.setBitmap(null);
        }

        return bitmapNew;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this object.
     */
    public final Handler uiHandler = new Handler();
    public final CameraRunnable uiTask = new CameraRunnable(this, 1);

    /**
     * Value written back to afTriggerState in triggerAutoFocus.
     */
    private static final int STATE_PREVIEW = 0;
    /**
     * ID of the current {@link CameraDevice}.
     */
    public String cameraId;
    /**
     * A {@link CameraCaptureSession } for camera preview.
     */
    public CameraCaptureSession captureSession;
    /**
     * A reference to the opened {@link CameraDevice}.
     */
    public CameraDevice cameraDevice;
    /**
     * activity and previewContainer are set by configure and must be set before openCamera runs.
     */
    public CaptureActivity activity;
    public FrameLayout previewContainer;
    /**
     * Created by startBackgroundThread and cleared by stopBackgroundThread. The handler carries
     * camera callbacks and ImageReader notifications.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    /**
     * {@link CaptureRequest.Builder} for the camera preview
     */
    public CaptureRequest.Builder requestBuilder;
    /**
     * A {@link Semaphore} guarding opening and closing of the camera.
     */
    public final Semaphore cameraLock = new Semaphore(1);
    /**
     * The {@link android.util.Size}s supported for video recording.
     */
    public Size[] videoSizes;
    /**
     * An {@link ImageReader} that handles still image capture.
     */
    public ImageReader imageReader;
    /**
     * Created and added to previewContainer by openCamera; release removes it and sets it to null.
     */
    public AutoFitTextureView preview;
    /**
     * autoFocus sets this to 1 and triggerAutoFocus sets it to STATE_PREVIEW (0).
     */
    public int afTriggerState = 0;

    /**
     * The three capability flags are filled in by openCamera from CameraCharacteristics. release
     * clears cameraOpen, and switchCamera and setFlashMode act only while it is true.
     */
    public boolean manualFocusSupported, autoFocusSupported, flashAvailable, cameraOpen;

    /**
     * Target size from configure; if either value is 0, openCamera uses the largest JPEG size
     * instead of chooseSize.
     */
    public int previewWidth, previewHeight;
    public int flashMode;
    /**
     * openCamera sets this to true when LENS_FACING is BACK or missing. It selects the mirroring
     * and rotation branches in onImageAvailable and the orientation hint for video.
     */
    public boolean frontFacing;
    public int captureMode;
    /**
     * Holds configure's imageSize cast to a byte. It is used as the JPEG quality for stills and
     * Bitmap.compress, and in prepareRecorder 0 selects QUALITY_HIGH while anything else selects
     * QUALITY_LOW.
     */
    public byte jpegQuality;
    public boolean rotateImage;
    public boolean colorEffectOn;
    public Integer pendingCameraId;
    public String watermarkText;

    /**
     * A single callback instance is shared by the repeating preview request and the focus trigger
     * captures.
     */
    public final AutoFocusCaptureCallback captureCallback = new AutoFocusCaptureCallback(this);

    @Keep
    public CameraNewImpl() {}

    /**
     * Returns an exact previewWidth x previewHeight match at once. Otherwise it looks among sizes
     * whose aspect ratio is within 0.1 of the target and picks the width closest to previewWidth.
     * If none pass that filter, it picks the closest width among all sizes. Ties keep the earlier
     * size. For example, a 1920x1080 target with choices 4000x3000, 3840x2160 and 1280x720 filters
     * out 4000x3000 and picks 1280x720 (width difference 640 versus 1920).
     */
    public final Size chooseSize(Size[] choices) {
        Size suitableSize, optimalSize;
        double targetRatio;
        int width;

        if (choices == null) {
            return null;
        }

        optimalSize = null;
        width = previewWidth;
        targetRatio = ((double) previewWidth) / previewHeight;

        double minDiff = Double.MAX_VALUE;

        for (final Size it : choices) {
            if ((it.getWidth() == previewWidth) && (it.getHeight() == previewHeight)) {
                return it;
            }

            if (Math.abs(((double) it.getWidth()) / it.getHeight() - targetRatio) > 0.1) {
                continue;
            }

            if (Math.abs(it.getWidth() - width) < minDiff) {
                minDiff = Math.abs(it.getWidth() - width);
                optimalSize = it;
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (final Size it : choices) {
                if (Math.abs(it.getWidth() - width) < minDiff) {
                    minDiff = Math.abs(it.getWidth() - width);
                    optimalSize = it;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Close the current {@link CameraDevice}.
     */
    @Override
    public final void release() {
        // The UI runnable is posted only when the camera was marked open, so repeated release
        // calls post it once.
        if (cameraOpen) {
            cameraOpen = false;
            activity.runOnUiThread(new CameraRunnable(this, 0));
        }

        if (cameraLock != null) {
            try {
                // Teardown happens while holding cameraLock, the same permit openCamera takes
                // before requesting the device. The session is closed before the device and the
                // reader last.
                cameraLock.acquire();

                if (captureSession != null) {
                    captureSession.close();
                    captureSession = null;
                }
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
            } catch (InterruptedException ignored) {} finally {
                cameraLock.release();
            }
        }

        // Removing the view lets the next openCamera add a fresh preview without leaving a stale
        // one in the container.
        if (previewContainer != null && preview != null) {
            previewContainer.removeView(preview);
            preview = null;
        }
    }

    @Override
    public final void switchCamera() {
        // Moves to the next id in list order and wraps around; for ids "0", "1", "2" with current
        // "2", it opens "0". Nothing happens when the camera is not open, when only one id exists,
        // or when the current id is not listed.
        if (cameraOpen) {
            CameraManager manager;

            if ((manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)) != null) {
                try {
                    final String[] ids = manager.getCameraIdList();
                    int i;
                    if (ids.length > 1) {
                        for (i = 0; i < ids.length; i++) {
                            if (ids[i].compareTo(cameraId) == 0) {
                                release();
                                openCamera(ids[(i + 1) % ids.length]);
                                break;
                            }
                        }
                    }
                } catch (CameraAccessException ignored) {}
            }
        }
    }

    @Override
    public final boolean isRunning() {
        return cameraOpen;
    }

    @Override
    public final void configure(CaptureActivity activity, FrameLayout previewContainer, int cameraId, int captureMode, int imageSize, int previewWidth, int previewHeight, boolean colorEffectOn, int flashMode, String watermarkText, boolean rotateImage) {
        // Must be called before onResume, because openCamera reads activity, previewContainer,
        // captureMode and the preview size.
        this.activity = activity;
        this.previewContainer = previewContainer;
        this.captureMode = captureMode;
        this.jpegQuality = (byte) imageSize;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.colorEffectOn = colorEffectOn;
        this.flashMode = flashMode;
        this.watermarkText = watermarkText;
        this.rotateImage = rotateImage;

        // The numeric type (0 back, 1 front, other any) becomes a camera2 id string; the result is
        // null when no camera matches.
        this.cameraId = findCameraId(cameraId);
    }

    @Override
    public final void setFlashMode(int flashMode) {
        // The mode is always stored for later requests. While open, it is also applied to the
        // preview builder and the repeating request is restarted so the change takes effect at
        // once.
        this.flashMode = flashMode;

        if (cameraOpen) {
            try {
                applyFlashMode(requestBuilder);

                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public final void prepareRecorder(MediaRecorder recorder) {
        Size videoSize;

        // The current session is closed so that startRecording can create a new one that includes
        // the recorder surface.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        // The audio and video sources must be set before setProfile, which sets the output format
        // and encoders.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        CamcorderProfile profile;

        // A camera id that is not numeric falls back to camera 0 for the profile lookup.
        int id = 0;
        try {
            id = Integer.parseInt(cameraId);
        } catch (NumberFormatException ignored) {}

        profile = CamcorderProfile.get(id, jpegQuality == 0 ?
                CamcorderProfile.QUALITY_HIGH :
                CamcorderProfile.QUALITY_LOW);

        // If no profile is returned, it falls back to camera 0's low-quality profile forced to
        // MPEG-4 at 15 fps.
        if (profile == null) {
            profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoFrameRate = 15;
        }

        // The profile's frame size is kept only if the camera lists it among its MediaRecorder
        // sizes. Otherwise the size with the same orientation and closest pixel count is used. For
        // example, a 1920x1080 profile (2,073,600 px) with choices 1280x720 and 2560x1440 picks
        // 1280x720 (difference 1,152,000 versus 1,612,800).
        if (videoSizes != null) {
            boolean exactMatchFound = false;

            for (final Size it : videoSizes) {
                if (it.getWidth() == profile.videoFrameWidth && it.getHeight() == profile.videoFrameHeight) {
                    exactMatchFound = true;
                    break;
                }
            }

            if (!exactMatchFound) {
                // Pick the supported size of the same orientation with the closest pixel count
                boolean portraitOrientation = profile.videoFrameWidth <= profile.videoFrameHeight;
                long requiredPixels = profile.videoFrameWidth * profile.videoFrameHeight;
                long diffPixels;
                long currentDiffPixels = 0;
                videoSize = null;

                for (final Size it : videoSizes) {
                    // Square sizes count as portrait on both sides of this comparison.
                    if (portraitOrientation == it.getWidth() <= it.getHeight()) {
                        diffPixels = Math.abs(requiredPixels - it.getWidth() * it.getHeight());
                        if ((videoSize == null) || diffPixels < currentDiffPixels) {
                            videoSize = it;
                            currentDiffPixels = diffPixels;
                        }
                    }
                }

                if (videoSize != null) {
                    profile.videoFrameWidth = videoSize.getWidth();
                    profile.videoFrameHeight = videoSize.getHeight();
                }
            }
        }

        recorder.setProfile(profile);

        // Tags the file with the rotation players should apply, using the same rotation helper as
        // the photo path.
        recorder.setOrientationHint(CaptureActivity.getCameraRotation(frontFacing));
    }

    @Override
    public final void startRecording(MediaRecorder recorder) {
        Size previewSize;
        SurfaceTexture surfaceTexture;
        Surface previewSurface;

        if ((previewSize = preview.getPreviewSize()) != null) {
            surfaceTexture = preview.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            try {
                // Start a capture session for the preview and the recorder
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

                previewSurface = new Surface(surfaceTexture);
                // The same request feeds both the on-screen preview and the recorder, and both
                // surfaces are passed to createCaptureSession.
                requestBuilder.addTarget(previewSurface);

                requestBuilder.addTarget(recorder.getSurface());

                cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorder.getSurface()), new CameraSessionCallback(this, 1), backgroundHandler);
            } catch (CameraAccessException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public final boolean hasFlash() {
        return flashAvailable;
    }

    @Override
    public final String savePicture(Bitmap bitmap, PhotoData photoData, byte[] imageData) {
        final File file;
        String res = null;

        if ((file = Utils.createMediaFile(CaptureActivity.PHOTO_DIR, ".jpg")) != null) {
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(file);
                if (imageData != null) {
                    fo.write(imageData);
                    fo.flush();
                    res = file.getAbsolutePath();
                } else if ((bitmap = rotateAndWatermark(bitmap, photoData.matrix, watermarkText)) != null) {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fo)) {
                        fo.flush();
                        res = file.getAbsolutePath();
                    } else {
                        activity.finishWithError("Bitmap to JPEG compressing error.");
                    }
                } else {
                    activity.finishCancelled();
                }
            } catch (IOException e) {
                e.printStackTrace();
                activity.finishWithError(Utils.getErrorMessage(e));
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException ignored) {}
                }
            }
        }
        return res;
    }

    /**
     * Requires an ImageReader, which exists only in photo mode (captureMode 0), and an open
     * captureSession. The JPEG arrives later in onImageAvailable.
     */
    public final void takePicture() {
        if (cameraDevice != null) {
            CaptureRequest.Builder stillCaptureBuilder;

            try {
                // This is the CaptureRequest.Builder that we use to take a picture
                final CaptureRequest request;

                stillCaptureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                stillCaptureBuilder.addTarget(imageReader.getSurface());

                stillCaptureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                stillCaptureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                // Flash settings are copied onto the still request because it starts from a fresh
                // template, not from the preview builder.
                applyFlashMode(stillCaptureBuilder);

                stillCaptureBuilder.set(CaptureRequest.JPEG_QUALITY, jpegQuality);
                stillCaptureBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, colorEffectOn ? CaptureRequest.CONTROL_EFFECT_MODE_MONO : CaptureRequest.CONTROL_EFFECT_MODE_OFF);

                final CameraCaptureSession.CaptureCallback captureCallback = new EmptyCaptureCallback();

                // Stop the preview before capturing the still image.
                captureSession.stopRepeating();
                request = stillCaptureBuilder.build();
                // A null handler delivers EmptyCaptureCallback on the calling thread's Looper.
                captureSession.capture(request, captureCallback, null);
            } catch (CameraAccessException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        byte[] imageData;
        final ByteBuffer buffer;
        final Image image;
        Bitmap bitmap;
        PhotoData photoData;
        Matrix transformMatrix;
        CameraCharacteristics characteristics;
        int sensorOrientation;
        int orientation;
        CameraManager manager;

        image = reader.acquireNextImage();
        if (imageReader == null || image == null) {
            return;
        }

        buffer = image.getPlanes()[0].getBuffer();
        try {
            // If the copy buffer cannot be allocated, native memory is trimmed and GC runs before
            // one retry. A second failure cancels the activity.
            imageData = new byte[buffer.remaining()];
        } catch (OutOfMemoryError e) {
            App.NativeOnLowMemory();
            System.gc();
            try {
                imageData = new byte[buffer.remaining()];
            } catch (OutOfMemoryError ex) {
                activity.finishCancelled();
                return;
            }
        }
        buffer.get(imageData);
        // The reader was created with maxImages 1, so the image is closed as soon as its bytes are
        // copied to free the slot for the next capture.
        image.close();

        try {
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (OutOfMemoryError e) {
            App.NativeOnLowMemory();
            System.gc();
            try {
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (OutOfMemoryError ex) {
                activity.finishCancelled();
                return;
            }
        }

        photoData = new PhotoData();
        // The transform mirrors horizontally with {-1,0,0,0,1,0,0,0,1} when frontFacing is false,
        // then pre-rotates. The angle is (sensor + 270 + display rotation) % 360, plus 180 when
        // frontFacing is false, and it is also stored in photoData.zoom. For example, sensor 90
        // with rotation 0 gives 0; with frontFacing true the matrix stays identity and is dropped.
        if (rotateImage) {
            photoData.matrix = new Matrix();
            if (!frontFacing) {
                transformMatrix = new Matrix();
                transformMatrix.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                photoData.matrix.postConcat(transformMatrix);
                photoData.mirrored = true;
            }

            sensorOrientation = 0;
            if ((manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE)) != null) {
                try {
                    characteristics = manager.getCameraCharacteristics(cameraId);
                    // A missing SENSOR_ORIENTATION throws on unboxing, is caught, and leaves the
                    // orientation at 0.
                    sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            orientation = (sensorOrientation + 270 + CaptureActivity.getCameraRotation(frontFacing)) % 360;
            photoData.matrix.preRotate(photoData.zoom = frontFacing ? orientation : 180 + orientation);
            // An identity transform is replaced by null, so the unmodified JPEG can be saved
            // directly.
            if (photoData.matrix.isIdentity()) {
                photoData.matrix = null;
            }
        }

        // Raw JPEG data can be saved as is only when no transformation or watermark is needed
        if (photoData.matrix != null || !watermarkText.isEmpty()) {
            System.gc();
            // Clearing imageData makes savePicture re-encode from the bitmap, so the transform and
            // watermark are applied.
            imageData = null;
        }

        // Clearing isCameraMode ensures only one SaveTask is posted while the activity stays out
        // of camera mode.
        if (activity.isCameraMode) {
            activity.isCameraMode = false;
            activity.runOnUiThread(new SaveTask(activity, bitmap, photoData, imageData, 0));
        }
    }

    /**
     * Does nothing when the camera has no flash, which leaves the template's defaults. Mode 0
     * turns the flash off, 1 fires it every time, and any other value uses auto flash.
     */
    public final void applyFlashMode(CaptureRequest.Builder builder) { // builder - Capture if taking pictures and Builder if preview
        if (flashAvailable) {
            switch (flashMode) {
                case 0:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case 1:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                    break;
                default:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                    break;
            }
        }
    }

    @Override
    public final void onPause() {
        // Closing happens before the thread stops, while backgroundHandler can still deliver close
        // callbacks.
        release();
        stopBackgroundThread();
    }

    @Override
    public final void onResume() {
        // The thread must exist first, because openCamera hands backgroundHandler to the
        // ImageReader and to CameraManager.openCamera.
        startBackgroundThread();

        openCamera(cameraId);
    }

    @Override
    public final void autoFocus() {
        // Assumes captureSession and requestBuilder are already set. The START trigger stays in
        // requestBuilder, so later builds carry it until it is changed.
        try {
            // This is how to tell the camera to lock focus.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            afTriggerState = 1;
            captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException ignored) {
            ignored.printStackTrace();
        }
    }

    public final void triggerAutoFocus() {
        // Cancels any running scan first, then starts a new one, then resets the trigger to IDLE
        // before restarting the repeating preview. Without that reset, every repeated frame would
        // re-trigger focus.
        if (captureSession != null) {
            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                applyFlashMode(requestBuilder);

                captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);

                afTriggerState = STATE_PREVIEW;
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {
        // Does nothing if a handler already exists, so repeated resumes do not start extra
        // threads.
        if (backgroundHandler == null) {
            backgroundThread = new HandlerThread("CameraHandlerThread");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        if (backgroundHandler != null) {
            // Pending messages are dropped, and the field is cleared before quitting. quitSafely
            // lets messages already due finish, and join waits for the thread to exit.
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler = null;
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
            } catch (InterruptedException ignored) {}
            backgroundThread = null;
        }
    }

    /**
     * Opens the camera with the given id.
     */
    public final void openCamera(final String cameraId) {
        final StreamConfigurationMap map;
        int supportedAutoFocusModes[];
        Float minimumLens;
        Integer facing;
        CameraManager manager;
        CameraCharacteristics characteristics;
        Size size;
        final Semaphore lock;

        // Problems before the lock is taken end the activity through finishWithFile instead of
        // throwing.
        lock = cameraLock;

        if ((manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)) == null) {
            activity.finishWithFile(null);
            return;
        }

        // Choose the sizes for camera preview and video recording
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
            if ((map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)) == null) {
                activity.finishWithFile(null);
                return;
            }

            // A new preview view is made on each open and inserted at index 0, so it is drawn
            // beneath the container's other children.
            preview = new AutoFitTextureView(activity);
            preview.cameraHolder = this;

            final FrameLayout.LayoutParams layoutParams;
            (layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).gravity = Gravity.CENTER;

            previewContainer.addView(preview, 0, layoutParams);

            // Photo mode picks the JPEG capture size, either the maximum under SizeComparator(0)
            // or chooseSize, then sizes the preview from it. Other modes only store the recorder
            // sizes for prepareRecorder.
            if (captureMode == 0) {
                if (previewWidth == 0 || previewHeight == 0) {
                    size = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new SizeComparator(0));
                } else {
                    size = chooseSize(map.getOutputSizes(ImageFormat.JPEG));
                }

                imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
                // Image notifications arrive on backgroundHandler, so onResume must have started
                // the thread before this point.
                imageReader.setOnImageAvailableListener(this, backgroundHandler);

                preview.previewSize = AutoFitTextureView.chooseOptimalSize(preview.supportedSizes = map.getOutputSizes(SurfaceTexture.class), size.getWidth(), size.getHeight());
                preview.layoutSize = null;
                preview.setSurfaceTextureListener(preview);
            } else {
                videoSizes = map.getOutputSizes(MediaRecorder.class);

                preview.setSizes(map.getOutputSizes(SurfaceTexture.class));
            }

            Boolean flashSupport = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashAvailable = (flashSupport == null) ? false : flashSupport;
            facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // True when LENS_FACING is missing or BACK.
            frontFacing = (facing == null) || (facing == CameraCharacteristics.LENS_FACING_BACK);
            minimumLens = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            // A minimum focus distance of 0 marks a fixed-focus lens, so only positive values
            // count as manual focus support.
            manualFocusSupported = (minimumLens != null && minimumLens > 0);
            supportedAutoFocusModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            autoFocusSupported = false;
            if (supportedAutoFocusModes != null && supportedAutoFocusModes.length > 0) {
                for (final int it : supportedAutoFocusModes) {
                    // Auto focus counts as supported only when CONTINUOUS_PICTURE, the mode
                    // takePicture requests, is listed.
                    if (it == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                        autoFocusSupported = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.finishWithFile(Utils.getErrorMessage(e));
            return;
        }

        try {
            // Waits up to 2.5 seconds for cameraLock and gives up through finishWithFile(null) if
            // it cannot get it. On success the permit stays held after this method returns, and
            // CameraStateCallback receives this object.
            if (!lock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                activity.finishWithFile(null);
                return;
            }

            manager.openCamera(cameraId, new CameraStateCallback(this), backgroundHandler);
        } catch (Exception e) {
            // If opening throws, the permit is returned so that release and later opens are not
            // blocked.
            lock.release();

            e.printStackTrace();
            activity.finishWithFile(Utils.getErrorMessage(e));
        }
    }
}

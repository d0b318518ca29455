/*
 * Owns the legacy Camera: openDriver opens the back camera, or camera 0 if none faces back, picks
 * a preview size close to the screen's aspect ratio, applies parameters, inserts a SurfaceView at
 * the back of the activity's main layout and starts the preview. The SurfaceHolder callbacks
 * attach that surface to the camera and call configureLayout, which sizes the surface to the
 * camera's aspect ratio, rebuilds the framing rects and places the hint view above the square.
 * getFramingRect gives the centred on-screen square, and getFramingRectInPreview scales it into
 * preview coordinates and caches it until it is cleared. requestPreviewFrame arms a one-shot
 * callback tagged with the decode message, and close releases the camera; shared state is guarded
 * by synchronizing on this instance.
 */
package com.google.zxing.client.android.oldcamera;

import akcl.dev.grm.R;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.app.mobile.CameraAutoFocus;
import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import detector.CameraConfigurationManager;
import detector.PreviewCallback;
import detector.PreviewSizeComparator;

import scanner.CameraHost;
import barcode.scanner.DecodeHandler;
import scanner.PreviewFrameRequest;

/**
 * Wraps the Camera, shows its preview in a SurfaceView and hands single preview frames out
 * for decoding.
 */
public final class CameraManager implements SurfaceHolder.Callback, CameraHost {

  /**
   * Holds the chosen cameraResolution, which openDriver writes and configureLayout and
   * getFramingRectInPreview read.
   */
  public final CameraConfigurationManager cameraConfig;
  public final CaptureActivity activity;
  /**
   * Null until openDriver succeeds and again after close; most methods check it before touching
   * the hardware.
   */
  public Camera camera;
  public SurfaceView surfaceView;
  /**
   * Index passed to Camera.getCameraInfo, so getDisplayOrientation must only run after it has been
   * set from -1 to a real index.
   */
  public int cameraId = -1;
  /**
   * Last surface size applied by configureLayout, kept so an identical result skips the relayout.
   */
  public int layoutWidth, layoutHeight;

  public final PreviewCallback previewCallback;
  public CameraAutoFocus autoFocusManager;

  /**
   * A single instance reused and overwritten by getFramingRect, so callers see it change on every
   * recompute.
   */
  public final Rect framingRect = new Rect();
  /**
   * Framing rect, expressed in coordinates of the preview frame, not UI / screen.
   */
  public Rect framingRectInPreview = new Rect();

  /**
   * Rotation in degrees last passed to setDisplayOrientation; it is also used to decide which
   * camera axis maps to screen height.
   */
  public int orientation = 0;

  /**
   * Set once the preview has been started.
   */
  public boolean previewing;

  /**
   * When set, openDriver posts restart_preview to it once the preview is running.
   */
  public DecodeHandler handler;

  @Keep
  public CameraManager(final CaptureActivity activity) {
    this.activity = activity;
    cameraConfig = new CameraConfigurationManager(0x04, activity);

    previewCallback = new PreviewCallback(cameraConfig, this);
  }

  /**
   * @return The rotation in degrees the preview needs to match the current display rotation.
   */
  public final int getDisplayOrientation() {
    final int degrees;
    final int rotation = activity.getWindowManager().getDefaultDisplay()
            .getRotation();

    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        degrees = 0;
        break;
    }

    // initialize the camera info
    final Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);

    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Front cameras are mirrored, so the rotation is subtracted in the opposite sense: a sensor
      // at 270 with the display at 90 gives (270+90)%360=0, then (360-0)%360=0.
      return (360 - ((info.orientation + degrees) % 360)) % 360;
    } else {  // back facing
      // Example: a back sensor mounted at 90 with the display at 0 gives (90-0+360)%360=90; adding
      // 360 keeps the value non-negative before the modulo.
      return (info.orientation - degrees + 360) % 360;
    }
  }

  /**
   * Opens the camera driver, initializes the hardware parameters and starts the preview.
   */
  public final void openDriver() {
    Camera theCamera = this.camera;
    // A camera is opened only on the first call; later calls reuse it but still redo size
    // selection and parameter setup.
    if (theCamera == null) {
      // Open only back-facing camera
      final int count = Camera.getNumberOfCameras();

      if (count == 0) {
        theCamera = null;
      } else {
        int i;
        Camera.CameraInfo info;
        // The loop leaves i at the first back-facing index, or at count if none was found.
        for (i = 0; i < count; i++) {
          info = new Camera.CameraInfo();
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Use the back camera
            break;
          }
        }

        if (i >= count) {
          // Use default camera if back-facing camera not found
          i = 0;
        }

        if (i < 0) {
          theCamera = null;
        } else {
          theCamera = Camera.open(i);
          cameraId = i;
        }
      }

      // With no cameras the method returns with camera still null, and no surface or preview is
      // created.
      if (theCamera == null) return;

      theCamera.setDisplayOrientation(getDisplayOrientation());
      this.camera = theCamera;
    }

    // Pick the preview size closest to the screen's aspect ratio
    final Camera.Parameters cameraParameters = theCamera.getParameters();
    final Display display = ((WindowManager) cameraConfig.activity
            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // The screen is treated as landscape so it can be compared with landscape-normalised preview
    // sizes, e.g. 1080x1920 becomes 1920x1080.
    if (width < height) {
      Log.i("CameraConfiguration", "Display reports portrait orientation; assuming this is incorrect");
      final int swap = width;
      width = height;
      height = swap;
    }
    final Point screenSize = new Point(width, height);
    Log.i("CameraConfiguration", "Screen resolution: " + screenSize);

    final List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
    Point bestSize;
    if (supportedPreviewSizes != null) {
      // The sort works on a copy, leaving the list from the parameters untouched; ties in
      // distortion keep the size that comes first in this order.
      final List<Camera.Size> sortedSizes = new ArrayList<>(supportedPreviewSizes);
      Collections.sort(sortedSizes, new PreviewSizeComparator());
      if (Log.isLoggable("CameraConfiguration", Log.INFO)) {
        final StringBuilder sizes = new StringBuilder();
        for (final Camera.Size size : sortedSizes) {
          sizes.append(size.width);
          sizes.append('x');
          sizes.append(size.height);
          sizes.append(' ');
        }
        Log.i("CameraConfiguration", "Supported preview sizes: " + sizes);
      }

      final float screenAspectRatio = (float) screenSize.x / screenSize.y;
      float bestDistortion = Float.POSITIVE_INFINITY;
      bestSize = null;
      boolean exactMatch = false;
      for (final Camera.Size size : sortedSizes) {
        final int sizeWidth = size.width;
        final int sizeHeight = size.height;
        final int pixels = sizeWidth * sizeHeight;
        // Skip sizes outside the accepted pixel count range
        if (pixels < 163840 || pixels > 2621440) {
          continue;
        }
        final boolean portraitSize = sizeWidth < sizeHeight;
        final int landscapeWidth = portraitSize ? sizeHeight : sizeWidth;
        final int landscapeHeight = portraitSize ? sizeWidth : sizeHeight;
        // A size equal to the screen resolution ends the search at once.
        if (landscapeWidth == screenSize.x && landscapeHeight == screenSize.y) {
          bestSize = new Point(sizeWidth, sizeHeight);
          Log.i("CameraConfiguration", "Found preview size exactly matching screen size: " + bestSize);
          exactMatch = true;
          break;
        }
        // Example for a 1920x1080 screen (ratio 1.778): 1280x960 gives |1.333-1.778|=0.444, while
        // 1280x720 gives 0 and wins. The strict less-than keeps the earlier size on a tie.
        final float distortion = Math.abs((float) landscapeWidth / landscapeHeight - screenAspectRatio);
        if (distortion < bestDistortion) {
          bestSize = new Point(sizeWidth, sizeHeight);
          bestDistortion = distortion;
        }
      }

      if (!exactMatch) {
        // Reached when every size was filtered out; the camera's current preview size is then used
        // unchanged.
        if (bestSize == null) {
          final Camera.Size previewSize = cameraParameters.getPreviewSize();
          bestSize = new Point(previewSize.width, previewSize.height);
          Log.i("CameraConfiguration", "No suitable preview sizes, using default: " + bestSize);
        }
        Log.i("CameraConfiguration", "Found best approximate preview size: " + bestSize);
      }
    } else {
      Log.w("CameraConfiguration", "Device returned no supported preview sizes; using default");
      final Camera.Size previewSize = cameraParameters.getPreviewSize();
      bestSize = new Point(previewSize.width, previewSize.height);
    }
    cameraConfig.cameraResolution = bestSize;
    Log.i("CameraConfiguration", "Camera resolution: " + cameraConfig.cameraResolution);

    // The parameters are captured before anything is applied, so a failed configuration can be
    // rolled back.
    final Camera.Parameters savedParameters = theCamera.getParameters();
    final String savedParametersFlattened =
            savedParameters == null ? null : savedParameters.flatten();

    // If applying the desired parameters throws, the snapshot is restored and a second attempt is
    // made with the flag set to true. A failure there is swallowed, and the camera keeps whatever
    // parameters were last accepted.
    try {
      cameraConfig.setDesiredCameraParameters(false, theCamera);
    } catch (final RuntimeException re) {
      // Reset:
      if (savedParametersFlattened != null) {
        final Camera.Parameters parameters = theCamera.getParameters();
        parameters.unflatten(savedParametersFlattened);
        try {
          theCamera.setParameters(parameters);
          cameraConfig.setDesiredCameraParameters(true, theCamera);
        } catch (final RuntimeException ignored) {
        }
      }
    }

    autoFocusManager = new CameraAutoFocus(theCamera);

    synchronized (this) {
      final Camera openCamera = this.camera;
      // The previewing flag stops a second SurfaceView from being added when openDriver runs
      // again.
      if (openCamera != null && !previewing) {
        surfaceView = new SurfaceView(activity);
        final SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ((FrameLayout) activity.findViewById(R.id.main_layout)).addView(surfaceView, 0, params);

        // The preview display is attached later, in surfaceCreated, once the holder's surface
        // exists.
        openCamera.startPreview();
        previewing = true;
      }
    }

    final Handler theHandler = this.handler;
    if (theHandler != null) {
      theHandler.sendEmptyMessageDelayed(R.id.restart_preview, 0L);
    }
  }

  /**
   * Resizes the preview surface to the camera's aspect ratio and lays out the view above the
   * framing rect.
   */
  public final void configureLayout() {

    // Extra height added in multi-window mode, measured as the gap between the visible frame's top
    // and the content view's top.
    int title = 0;

    if (CaptureActivity.isInMultiWindowMode(activity)) {
      final Rect rectangle = new Rect();
      final Window window = activity.getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
      final int statusBarHeight = rectangle.top;
      final int contentViewTop = window.findViewById
              (Window.ID_ANDROID_CONTENT).getTop();
      title = Math.abs(contentViewTop - statusBarHeight);
    }

    final DisplayMetrics display = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(display);
    final int localWidth = display.widthPixels;
    final int localHeight = display.heightPixels + title;

    // Everything below runs only when the screen size has changed since the last call, so repeated
    // surfaceChanged calls cost little.
    if (screenResolution != null && localWidth == screenResolution.x
            && localHeight == screenResolution.y) return;

    screenResolution = new Point(localWidth, localHeight);

    // Find a suitable camera
    int i;
    // Repeats openDriver's camera choice so that cameraId and the orientation match the camera
    // actually opened.
    final int count = Camera.getNumberOfCameras();

    if (count == 0) {
      i = -1;
    } else {
      Camera.CameraInfo info;
      for (i = 0; i < count; i++) {
        info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          // Use the back camera
          break;
        }
      }

      if (i >= count) {
        // Use default camera if back-facing camera not found
        i = 0;
      }
    }

    if (i < 0) orientation = 90;
    else {
      cameraId = i;
      orientation = getDisplayOrientation();
    }

    // Any exception from the camera here is swallowed so the layout still proceeds.
    try {
      camera.setDisplayOrientation(orientation);
    } catch (final RuntimeException ignored) {
    }

    // Needs openDriver to have set cameraResolution first.
    final Point cameraResolution = cameraConfig.cameraResolution;
    final float cameraWidth
            = cameraResolution.x;
    final float cameraHeight
            = cameraResolution.y;
    final float cameraAspectRatio = cameraWidth / cameraHeight;
    final int actualWidth, actualHeight;

    // At 90 or 270 the camera's long side runs along the screen's height. Example: camera
    // 1920x1080 (1.778) on a 1080x2340 screen (2340/1080=2.167) takes the else branch, giving
    // height 2340 and width 1080/1920*2340=1316. The surface overflows the width and is centred,
    // so it fills the screen without distortion.
    if (orientation == 90 || orientation == 270) {
      if (cameraAspectRatio
              > (float) localHeight / localWidth) {
        actualWidth = localWidth;
        actualHeight = (int) (localWidth * cameraAspectRatio);
      } else {
        actualHeight = localHeight;
        actualWidth = (int) (cameraHeight / cameraWidth * localHeight);
      }
    } else {
      // Landscape case, e.g. camera 1920x1080 on a 2340x1080 screen: 1.778 is not above 2.167, so
      // the width is 2340 and the height is 1080/1920*2340=1316.
      if (cameraAspectRatio
              >  (float) localWidth / localHeight) {
        actualHeight = localHeight;
        actualWidth = (int) (localHeight * cameraAspectRatio);
      } else {
        actualWidth = localWidth;
        actualHeight = (int) (cameraHeight / cameraWidth * localWidth);
      }
    }

    if (layoutWidth == actualWidth
            && layoutHeight == actualHeight) return;

    final FrameLayout.LayoutParams layoutParams =
            ((FrameLayout.LayoutParams) surfaceView.getLayoutParams());
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    layoutParams.width = actualWidth;
    layoutWidth = actualWidth;
    layoutParams.height = actualHeight;
    layoutHeight = actualHeight;
    surfaceView.setLayoutParams(layoutParams);
    surfaceView.requestLayout();

    synchronized (this) {
      // Clearing the cache forces getFramingRectInPreview to recompute; that call also refreshes
      // framingRect, which the hint height below depends on.
      framingRectInPreview = null;
      framingRectInPreview = getFramingRectInPreview();

      // Fit the hint view into the space above the framing rect
      final boolean portrait = activity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
              || activity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

      final FrameLayout.LayoutParams hintParams = (FrameLayout.LayoutParams)
              activity.hintView.getLayoutParams();

      if (portrait) {
        // Margins are given in dp and converted to pixels with the display density.
        hintParams.rightMargin = Math.round(5
                * activity.getResources().getDisplayMetrics().density);
        hintParams.leftMargin = hintParams.rightMargin;
        hintParams.topMargin = Math.round(70
                * activity.getResources().getDisplayMetrics().density);
      } else {
        hintParams.rightMargin = Math.round(70
                * activity.getResources().getDisplayMetrics().density);
        hintParams.leftMargin = hintParams.rightMargin;
        hintParams.topMargin = Math.round(5
                * activity.getResources().getDisplayMetrics().density);
      }
      // The hint fills the vertical space between its top margin and the top edge of the framing
      // square.
      hintParams.height = framingRect.top
              - hintParams.topMargin
              - hintParams.bottomMargin;
      if (hintParams.height < 0) {
        hintParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      activity.hintView.setLayoutParams(hintParams);
      activity.hintView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
   * not UI / screen.
   */
  public final synchronized Rect getFramingRectInPreview() {
    // The cached rect is reused unless it is null or has zero width or height, which is how close
    // and configureLayout force a rebuild.
    if (framingRectInPreview == null
            || framingRectInPreview.height() == 0x00
            || framingRectInPreview.width() == 0x00) {
      // A fresh empty rect is stored before the early returns, so a call that fails is retried on
      // the next request.
      framingRectInPreview = new Rect();
      final Rect rect = getFramingRect();
      if (rect == null) {
        return null;
      }
      final Point cameraResolution
              = cameraConfig.cameraResolution;
      if (cameraResolution == null) {
        return null;
      }

      int localCameraWidth = cameraResolution.x;
      int localCameraHeight = cameraResolution.y;

      final int displayOrientation = getDisplayOrientation();

      // When rotated, preview x and y are swapped relative to the screen, so the camera's
      // dimensions are swapped to match.
      if (displayOrientation == 90 || displayOrientation == 270) {
        localCameraWidth = cameraResolution.y;
        localCameraHeight = cameraResolution.x;
      }

      final Rect rrect = framingRectInPreview;
      // Each edge is scaled by preview/screen size, multiplying before dividing. Example: screen
      // 1080x2340, camera 1920x1080 at 90 degrees (local 1080x1920), framing rect
      // (0,630,1080,1710) gives top 630*1920/2340=516 and bottom 1710*1920/2340=1403, with integer
      // division truncating.
      rrect.set(
              rect.left * localCameraWidth
                      / screenResolution.x,
              rect.top * localCameraHeight
                      / screenResolution.y,
              rect.right * localCameraWidth
                      / screenResolution.x,
              rect.bottom * localCameraHeight
                      / screenResolution.y
      );
    }
    return framingRectInPreview;
  }

  /**
   * Set only by configureLayout and includes the multi-window title offset; it stays null until
   * the first layout.
   */
  public Point screenResolution;

  /**
   * Calculates the largest square centered on the screen, used as the framing rect.
   *
   * @return The rectangle to draw on screen in window coordinates.
   */
  public final synchronized Rect getFramingRect() {
    if (camera == null) {
      return null;
    }

    if (screenResolution == null) {
      // Called early, before init even finished
      return null;
    }

    // The side of the square is the shorter screen dimension, e.g. 1080x2340 gives side 1080, left
    // 0 and top (2340-1080)/2=630.
    final int localWidth = Math.min(screenResolution.x, screenResolution.y);
    final int left = (screenResolution.x - localWidth) / 2;
    final int top = (screenResolution.y - localWidth) / 2;
    framingRect.set(left, top, left + localWidth, top + localWidth);
    return framingRect;
  }

  /**
   * Requests a single preview frame, handed to the callback with the decode message.
   *
   * @param callback The callback to be notified about the preview frame.
   */
  public final synchronized void requestPreviewFrame(final PreviewFrameRequest callback) {
    // The callback is one-shot, so each decode attempt needs a new request; calls made before the
    // preview starts are ignored.
    final Camera theCamera = this.camera;
    if (theCamera != null && previewing) {
      previewCallback.callback = callback;
      previewCallback.message = R.id.decode;
      theCamera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * Turns the torch off if the camera supports it.
   */
  public final synchronized void turnOffTorch() {
    if (CameraConfigurationManager.canSetTorch(camera)) {
      final Camera theCamera = this.camera;
      if (theCamera != null) {
        CameraConfigurationManager.setTorch(false, theCamera);
      }
    }
  }

  /**
   * Closes the camera driver if still in use.
   */
  public final synchronized void close() {
    // The autofocus loop is stopped before the camera is released.
    if (autoFocusManager != null) {
      autoFocusManager.cancelFocus();
      autoFocusManager = null;
    }
    final Camera theCamera = camera;
    if (theCamera != null) {
      theCamera.release();
      camera = null;
      // Clear the cached rects each time the camera is closed.
      framingRect.setEmpty();
      framingRectInPreview.setEmpty();
    }
  }

  @Override
  public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
    final Camera theCamera = camera;
    if (theCamera != null) {
      try {
        // Connects the camera to the surface created by openDriver; if this fails, the stack trace
        // is printed and the scanner closes.
        theCamera.setPreviewDisplay(surfaceHolder);
      } catch (final IOException e) {
        e.printStackTrace();
        activity.finish();
      }
    }
  }

  @Override
  public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
    // Runs on every surface change; configureLayout returns early unless the screen size differs
    // from the one last seen.
    configureLayout();
  }

  @Override
  public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {

  }
}

/*
 * Shows a legacy Camera preview in a SurfaceView sized to the camera's aspect ratio.
 * surfaceCreated attaches the camera to the holder. The first surfaceChanged after that picks a
 * preview size, fits it into the last measured view size, may enlarge the result toward
 * targetAspectRatio, applies the parameters, starts the preview and requests layout so onMeasure
 * uses surfaceSize. The context must be a CaptureActivity, which is finished with an error
 * description when attaching or starting fails. camera and viewSize must be assigned before the
 * surface callbacks and the first measure.
 */
package com.app.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    public Camera.Size previewSize;
    /**
     * Written in place on every measure pass and read by surfaceChanged, so it must be non-null
     * first.
     */
    public Point viewSize;
    public Point surfaceSize;
    /**
     * A value of 0 or less turns off the enlargement step in surfaceChanged.
     */
    public float targetAspectRatio;

    /**
     * Returns the fitting size with the closest short/long ratio, keeping the first on ties, or
     * null when none fits. Example: a 1080x1920 view gives ratio 0.5625; on a 1080x2400 display,
     * 1920x1080 fits (1920 ≤ 2400, 1080 ≤ 1080) with difference 0 and is chosen.
     */
    public final Camera.Size chooseOptimalPreviewSize(List sizes, float width, float height) {
        float targetRatio;
        if(width > height) {
            targetRatio = height / width;
        } else {
            targetRatio = width / height;
        }

        Point displaySize = new Point();
        ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getRealSize(displaySize);
        int maxSide;
        if(displaySize.x > displaySize.y) {
            maxSide = displaySize.x;
        } else {
            maxSide = displaySize.y;
        }

        int minSide;
        if(displaySize.x > displaySize.y) {
            minSide = displaySize.y;
        } else {
            minSide = displaySize.x;
        }

        Iterator iterator = sizes.iterator();
        Camera.Size best = null;
        float minDifference = Float.MAX_VALUE;

        // Pick the size that fits the display and has the closest aspect ratio
        while(iterator.hasNext()) {
            Camera.Size size = (Camera.Size)iterator.next();
            // The width is checked against the display's longer side and the height against its
            // shorter side.
            if(size.width <= maxSide && size.height <= minSide) {
                float difference;
                if(size.height > size.width) {
                    difference = (float)size.width / size.height;
                } else {
                    difference = (float)size.height / size.width;
                }

                difference = Math.abs(targetRatio - difference);
                if(difference < minDifference) {
                    best = size;
                    minDifference = difference;
                }
            }
        }

        return best;
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Point view = this.viewSize;
        view.x = MeasureSpec.getSize(widthMeasureSpec);
        view.y = MeasureSpec.getSize(heightMeasureSpec);
        Point surface = this.surfaceSize;
        if(surface == null) {
            this.setMeasuredDimension(view.x, view.y);
        } else {
            this.setMeasuredDimension(surface.x, surface.y);
        }

    }

    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            this.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            ((CaptureActivity)this.getContext()).finishWithFile(Utils.getErrorDescription(e));
        }

    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing it lets the next surfaceChanged run the whole setup again.
        this.surfaceSize = null;
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        boolean hasPreviewSize = true;
        Camera camera = this.camera;
        // Does nothing without a camera, and nothing once a surface size has already been
        // computed.
        if(camera != null && this.surfaceSize == null) {
            Camera.Parameters parameters = camera.getParameters();
            float viewWidth = this.viewSize.x;
            float viewHeight = this.viewSize.y;
            if(this.previewSize == null) {
                hasPreviewSize = false;
            }

            if(!hasPreviewSize) {
                this.previewSize = this.chooseOptimalPreviewSize(parameters.getSupportedPreviewSizes(), viewWidth, viewHeight);
            }

            Camera.Size size = this.previewSize;
            float heightSide = size.width;
            float widthSide = size.height;
            // The sides stay as they are only when the preview's orientation differs from the view's
            if((!(size.height < size.width) || !(viewHeight > viewWidth)) && (!(size.height > size.width) || !(viewHeight < viewWidth))) {
                float swap = heightSide;
                heightSide = widthSide;
                widthSide = swap;
            }

            // Example: view 1080x2000 with preview 1920x1080 gives heightSide 1920 and widthSide
            // 1080; scale = 2000/1920 ≈ 1.042, widthScale = 1, so 1 is used and the surface
            // becomes 1080x1920.
            float scale = viewHeight / heightSide;
            float widthScale = viewWidth / widthSide;
            if(!(scale < widthScale)) {
                scale = widthScale;
            }

            float scaledHeight = heightSide * scale;
            float scaledWidth = widthSide * scale;
            Point point = new Point();
            if(scaledHeight < scaledWidth) {
                point.x = (int)scaledHeight;
                point.y = (int)scaledWidth;
            } else {
                point.x = (int)scaledWidth;
                point.y = (int)scaledHeight;
            }

            this.surfaceSize = point;
            float targetRatio = this.targetAspectRatio;
            // Multiplying both sides by 1 + difference keeps the ratio and only enlarges the
            // surface. Example: target 0.5 and 1080x1920 (0.5625) give factor 1.0625, so
            // 1147x2040.
            if(targetRatio > 0.0F) {
                float difference = Math.abs(targetRatio - (float)point.x / point.y);
                if(difference > 0.01F) {
                    float factor = difference + 1.0F;
                    Point surface = this.surfaceSize;
                    surface.set((int)(surface.x * factor), (int)(surface.y * factor));
                }
            }

            size = this.previewSize;
            // The preview size is applied to the camera before startPreview is called.
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);

            try {
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                ((CaptureActivity)this.getContext()).finishWithFile(Utils.getErrorDescription(e));
            }

            // Requests layout even if starting failed, so onMeasure switches to surfaceSize.
            this.requestLayout();
            CaptureActivity activity = (CaptureActivity)this.getContext();
            // On API 24 and below the activity's views are rotated, passing the current rotation
            // as both arguments.
            if(Build.VERSION.SDK_INT <= 24) {
                int rotation = CaptureActivity.currentRotation;
                activity.rotateViews(rotation, rotation);
            }
        }

    }

    public CameraPreview(Context context) {
        super(context);
    }
}

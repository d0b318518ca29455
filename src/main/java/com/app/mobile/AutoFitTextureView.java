/*
 * Sizes a TextureView to fit the camera preview. setSizes supplies the candidate sizes and
 * registers the view as its own surface listener. Each surface available or size-changed event
 * calls updateTextureTransform, which chooses a preview size, fits it into the view, stores the
 * result in layoutSize and opens a capture session on cameraHolder's camera. layoutSize and
 * previewSize act as a once-only guard that is reset when the surface is destroyed or setSizes
 * runs again. cameraHolder must be set before the surface appears, because its fields are read
 * unconditionally.
 */
package com.app.mobile;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class AutoFitTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Null until the first computation; while it is set, updateTextureTransform does nothing and
     * onMeasure reports this size.
     */
    public Point layoutSize;
    public CameraNewImpl cameraHolder;
    public Size[] supportedSizes;
    public Size previewSize;
    /**
     * Holds the view width from the last computation, despite the name; viewHeight holds the
     * matching height.
     */
    public int sampleSizeIndex;
    public int viewHeight;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public void setSizes(Size[] sizes) {
        // Clearing both sizes forces the next surface event to choose a preview size and a layout
        // again.
        this.supportedSizes = sizes;
        this.previewSize = null;
        this.layoutSize = null;
        this.setSurfaceTextureListener(this);
    }

    public Size getPreviewSize() {
        return this.previewSize;
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.layoutSize == null) {
            // Before any computation the view takes the full size offered by its parent.
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            this.setMeasuredDimension(this.layoutSize.x, this.layoutSize.y);
        }

    }

    /**
     * Example: preview 1920x1080 in a 1080x2000 view; the sides swap to 1080x1920, scale =
     * 2000/1920 ≈ 1.042, widthScale = 1080/1080 = 1, so 1 is used and layoutSize becomes
     * 1080x1920.
     */
    public final void updateTextureTransform(int width, int height) {
        if(this.layoutSize == null) {
            this.sampleSizeIndex = width;
            this.viewHeight = height;
            if(this.previewSize == null) {
                this.previewSize = chooseOptimalSize(this.supportedSizes, width, height);
            }

            Size size = this.previewSize;
            float previewWidth = size.getWidth();
            float previewHeight = size.getHeight();
            // Swap the preview sides when its orientation differs from the view's
            if(size.getHeight() < size.getWidth() && height > width || size.getHeight() > size.getWidth() && height < width) {
                previewWidth = size.getHeight();
                previewHeight = size.getWidth();
            }

            float scale = height / previewHeight;
            float widthScale = width / previewWidth;
            // Keeps the smaller of the two factors, so the scaled preview fits inside both sides
            // of the view.
            if(!(scale < widthScale)) {
                scale = widthScale;
            }

            previewHeight *= scale;
            previewWidth *= scale;
            Point point = new Point();
            // x always receives the shorter side and y the longer, whatever the view's
            // orientation.
            if(previewHeight < previewWidth) {
                point.x = (int)previewHeight;
                point.y = (int)previewWidth;
            } else {
                point.x = (int)previewWidth;
                point.y = (int)previewHeight;
            }

            this.layoutSize = point;
            // Re-measures the view so onMeasure can apply the new layoutSize.
            this.requestLayout();
            CameraNewImpl camera = this.cameraHolder;
            // When no camera device is open, only the layout changes and no session is started.
            if(camera.cameraDevice != null) {
                Size cameraPreviewSize = camera.preview.getPreviewSize();
                if(cameraPreviewSize != null) {
                    try {
                        SurfaceTexture surfaceTexture = camera.preview.getSurfaceTexture();
                        // The buffer size comes from camera.preview's preview size, which must be
                        // non-null to get here.
                        surfaceTexture.setDefaultBufferSize(cameraPreviewSize.getWidth(), cameraPreviewSize.getHeight());
                        Surface surface = new Surface(surfaceTexture);
                        (camera.requestBuilder = camera.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)).addTarget(surface);
                        CameraDevice device = camera.cameraDevice;
                        ImageReader imageReader = camera.imageReader;
                        // Adds the ImageReader surface when one exists, so the session feeds both;
                        // a null handler delivers callbacks on the calling thread's looper.
                        device.createCaptureSession(imageReader != null ? Arrays.asList(new Surface[]{surface, imageReader.getSurface()})
                                : Arrays.asList(new Surface[]{surface}), new CameraSessionCallback(camera, 0), null);
                    } catch (CameraAccessException e) {
                        // The failure is only printed; layoutSize stays set, so there is no new
                        // attempt until the surface is destroyed or setSizes runs.
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Only sizes within 1920x1080 count. Among them, those closest to the view's short/long ratio
     * go to bigEnough when they cover the view (reaching 1920 or 1080 also counts) or to
     * notBigEnough otherwise. Example: a 1080x2340 view with 1920x1080 and 1280x720 candidates
     * gives 1920x1080 as bigEnough and 1280x720 as not, so 1920x1080 is returned.
     */
    public static Size chooseOptimalSize(Size[] sizes, int width, int height) {
        boolean portrait = width < height;
        float shortSide;
        float longSide;
        if(portrait) {
            shortSide = width;
            longSide = height;
        } else {
            shortSide = height;
            longSide = width;
        }

        float targetRatio = shortSide / longSide;
        ArrayList bigEnough = new ArrayList();
        ArrayList notBigEnough = new ArrayList();
        float minDifference = Float.MAX_VALUE;

        // Find the aspect ratio closest to the view's among sizes up to 1920x1080
        for(Size size : sizes) {
            if(size.getWidth() <= 1920 && size.getHeight() <= 1080) {
                float sizeShortSide;
                float sizeLongSide;
                if(size.getWidth() < size.getHeight()) {
                    sizeShortSide = size.getWidth();
                    sizeLongSide = size.getHeight();
                } else {
                    sizeShortSide = size.getHeight();
                    sizeLongSide = size.getWidth();
                }

                float difference = Math.abs(targetRatio - sizeShortSide / sizeLongSide);
                if(difference < minDifference) {
                    minDifference = difference;
                }
            }
        }

        // Split the sizes with that ratio into ones covering the view and smaller ones
        for(Size size : sizes) {
            if(size.getWidth() <= 1920 && size.getHeight() <= 1080) {
                boolean sizePortrait = size.getWidth() < size.getHeight();
                float ratio = sizePortrait ? (float)size.getWidth() / size.getHeight()
                        : (float)size.getHeight() / size.getWidth();
                // Recomputes the same float ratio as the first loop, so exact equality picks every
                // size that tied for the closest ratio.
                if(Math.abs(targetRatio - ratio) == minDifference) {
                    if(portrait == sizePortrait && (size.getWidth() >= width || size.getWidth() >= 1920)
                            && (size.getHeight() >= height || size.getHeight() >= 1080) || (size.getWidth() >= height
                            || size.getWidth() >= 1080) && (size.getHeight() >= width || size.getHeight() >= 1920)) {
                        bigEnough.add(size);
                    } else {
                        notBigEnough.add(size);
                    }
                }
            }
        }

        if(bigEnough.size() > 0) {
            // Prefers the minimum under SizeComparator(0) among covering sizes, else the maximum
            // among the smaller ones.
            return (Size)Collections.min(bigEnough, new SizeComparator(0));
        } else if(notBigEnough.size() > 0) {
            return (Size)Collections.max(notBigEnough, new SizeComparator(0));
        } else {
            // Reached when no size lies within the limits; it then ends at sizes[0], and an empty
            // array throws.
            for(Size size : sizes) {
                if(size.getWidth() <= 1920 && size.getHeight() <= 1080) {
                    return size;
                }
            }

            return sizes[0];
        }
    }

    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        this.updateTextureTransform(width, height);
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        this.updateTextureTransform(width, height);
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture; the reset makes the next
     * available surface recompute.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        this.previewSize = null;
        this.layoutSize = null;
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

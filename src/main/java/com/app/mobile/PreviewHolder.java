package com.app.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// The taken photo in CaptureActivity's preview: fitted to the view, zoomed 1x..3x by pinch
// (ZoomScaleListener) or double tap (MenuGestureListener), dragged (ImageTouchListener) and flung
// (FlingRunnable). state: 0 none, 1 drag, 2 zoom, 3 fling, 4 animated zoom (ImageMatrixAnimator).
public final class PreviewHolder extends ImageView {
    public static final float MIN_ZOOM = 1.0f;
    public static final float MAX_ZOOM = 3.0f;

    public final Matrix imageMatrix = new Matrix();
    public final float[] matrixValues = new float[9];
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public int state;
    public FlingRunnable flingRunnable;
    public int viewWidth;
    public int viewHeight;
    public float currentZoom = MIN_ZOOM;
    // Size of the image at zoom 1, fitted into the view
    public float fitWidth;
    public float fitHeight;

    public PreviewHolder(Context context) {
        super(context);
        setClickable(true);
        this.scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        this.gestureDetector = new GestureDetector(context, new MenuGestureListener(this));
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(this.imageMatrix);
        setOnTouchListener(new ImageTouchListener(this));
    }

    public static void setState(PreviewHolder view, int state) {
        view.state = state;
    }

    public static void setZoomMode(PreviewHolder view, int state) {
        setState(view, state);
    }

    public static float getImageWidth(PreviewHolder view) {
        return view.fitWidth * view.currentZoom;
    }

    public static float getImageHeight(PreviewHolder view) {
        return view.fitHeight * view.currentZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;
        fitImage();
    }

    // Centres the whole image in the view at zoom 1
    public final void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || this.viewWidth == 0 || this.viewHeight == 0) {
            return;
        }
        float scale = Math.min((float) this.viewWidth / drawable.getIntrinsicWidth(), (float) this.viewHeight / drawable.getIntrinsicHeight());
        this.fitWidth = drawable.getIntrinsicWidth() * scale;
        this.fitHeight = drawable.getIntrinsicHeight() * scale;
        this.currentZoom = MIN_ZOOM;
        this.imageMatrix.setScale(scale, scale);
        this.imageMatrix.postTranslate((this.viewWidth - this.fitWidth) / 2, (this.viewHeight - this.fitHeight) / 2);
        setImageMatrix(this.imageMatrix);
    }

    // Keeps the image from being moved off the view: a side larger than the view covers it,
    // a smaller side stays inside it
    public final void fixTranslation() {
        this.imageMatrix.getValues(this.matrixValues);
        float dx = translationFix(this.matrixValues[Matrix.MTRANS_X], this.viewWidth, getImageWidth(this));
        float dy = translationFix(this.matrixValues[Matrix.MTRANS_Y], this.viewHeight, getImageHeight(this));
        if (dx != 0 || dy != 0) {
            this.imageMatrix.postTranslate(dx, dy);
        }
    }

    public static float translationFix(float translation, float viewSize, float imageSize) {
        float min;
        float max;
        if (imageSize <= viewSize) {
            min = 0;
            max = viewSize - imageSize;
        } else {
            min = viewSize - imageSize;
            max = 0;
        }
        if (translation < min) {
            return min - translation;
        }
        if (translation > max) {
            return max - translation;
        }
        return 0;
    }

    // Scales by factor around (focusX, focusY) within 1x..3x; a pinch (overshoot) may go a quarter
    // beyond the limits, ZoomScaleListener animates back afterwards
    public final void applyZoom(double factor, float focusX, float focusY, boolean overshoot) {
        float lower = overshoot ? MIN_ZOOM * 0.75f : MIN_ZOOM;
        float upper = overshoot ? MAX_ZOOM * 1.25f : MAX_ZOOM;
        float previousZoom = this.currentZoom;
        this.currentZoom = (float) (this.currentZoom * factor);
        if (this.currentZoom > upper) {
            this.currentZoom = upper;
            factor = upper / previousZoom;
        } else if (this.currentZoom < lower) {
            this.currentZoom = lower;
            factor = lower / previousZoom;
        }
        this.imageMatrix.postScale((float) factor, (float) factor, focusX, focusY);
        fixTranslation();
        // A side smaller than the view is centred
        this.imageMatrix.getValues(this.matrixValues);
        if (getImageWidth(this) < this.viewWidth) {
            this.matrixValues[Matrix.MTRANS_X] = (this.viewWidth - getImageWidth(this)) / 2;
        }
        if (getImageHeight(this) < this.viewHeight) {
            this.matrixValues[Matrix.MTRANS_Y] = (this.viewHeight - getImageHeight(this)) / 2;
        }
        this.imageMatrix.setValues(this.matrixValues);
    }
}

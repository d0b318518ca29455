/*
 * Drives pinch zoom on a PreviewHolder: each scale step is applied around the gesture's focus
 * point, and at gesture end the zoom is pulled back into the 1 to 3 range.
 */
package com.app.mobile;

import android.view.ScaleGestureDetector;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final PreviewHolder zoomView;

    public ZoomScaleListener(PreviewHolder zoomView)
    {
        this.zoomView = zoomView;
    }

    public void onScaleEnd(ScaleGestureDetector detector)
    {
        super.onScaleEnd(detector);
        PreviewHolder view = this.zoomView;
        PreviewHolder.setZoomMode(view, 0);
        float currentZoom = view.currentZoom;
        boolean needsAnimation = false;
        // Out-of-range zoom is animated to the bound around the view centre: ending at 3.4
        // animates to 3.0 and ending at 0.7 to 1.0; within range nothing moves.
        if (currentZoom > 3.0f) {
            currentZoom = 3.0f;
            needsAnimation = true;
        }
        if (currentZoom < 1.0f) {
            currentZoom = 1.0f;
            needsAnimation = true;
        }
        if (needsAnimation) {
            ImageMatrixAnimator animator = new ImageMatrixAnimator(view, currentZoom, view.viewWidth / 2.0f, view.viewHeight / 2.0f, true);
            view.postOnAnimation(animator);
        }
    }

    public boolean onScale(ScaleGestureDetector detector)
    {
        double scaleFactor = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        this.zoomView.applyZoom(scaleFactor, focusX, focusY, true);
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Mode 2 marks a pinch in progress; onScaleEnd sets it back to 0.
        PreviewHolder.setZoomMode(this.zoomView, 2);
        return true;
    }
}

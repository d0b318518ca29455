package com.app.mobile;

import android.view.animation.AccelerateDecelerateInterpolator;

// Animates PreviewHolder's zoom to a target around a focus point over 300 ms, one step per frame
public final class ImageMatrixAnimator implements Runnable {
    public static final float DURATION_MS = 300.0f;

    public final PreviewHolder view;
    public final float startZoom;
    public final float targetZoom;
    public final float focusX;
    public final float focusY;
    public final boolean overshoot;
    public final long startTime;
    public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    public ImageMatrixAnimator(PreviewHolder view, float targetZoom, float focusX, float focusY, boolean overshoot) {
        PreviewHolder.setState(view, 4);
        this.view = view;
        this.startZoom = view.currentZoom;
        this.targetZoom = targetZoom;
        this.focusX = focusX;
        this.focusY = focusY;
        this.overshoot = overshoot;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        PreviewHolder view = this.view;
        float t = Math.min(1.0f, (System.currentTimeMillis() - this.startTime) / DURATION_MS);
        float zoom = this.startZoom + this.interpolator.getInterpolation(t) * (this.targetZoom - this.startZoom);
        view.applyZoom(zoom / view.currentZoom, this.focusX, this.focusY, this.overshoot);
        view.setImageMatrix(view.imageMatrix);
        if (t < 1.0f) {
            view.postOnAnimation(this);
        } else {
            PreviewHolder.setState(view, 0);
        }
    }
}

/*
 * Animates a view's border colour from startColor to endColor by interpolating each ARGB channel
 * linearly, writing the colour to the view on every frame and keeping it in currentColor. It also
 * serves as an AnimationCallback: the native side hands in a handle through setNativeHandle, and
 * finishAnimation uses it once to report the end to native code before clearing it.
 */
package com.app.mobile;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class ColorAnimation extends Animation implements AnimationCallback {
    public final int startColor;
    public int currentColor;
    public final int endColor;
    public final IView view;
    public long nativeHandle;

    public ColorAnimation(int startColor, int endColor, IView view) {
        this.startColor = startColor;
        this.currentColor = startColor;
        this.endColor = endColor;
        this.view = view;
        // With fill-before off, the start colour is not applied before the animation's start time.
        setFillBefore(false);
    }

    @Override
    public final boolean isPersistent() {
        return true;
    }

    @Override // android.view.animation.Animation
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        int startColor = this.startColor;
        // The unsigned shift keeps alpha in 0..255 even when the colour's top bit is set; the
        // other channels are masked instead.
        int startAlpha = startColor >>> 24;
        int startRed = (startColor >> 16) & 255;
        int startGreen = (startColor >> 8) & 255;
        int startBlue = startColor & 255;
        int endColor = this.endColor;
        // Interpolate each ARGB channel separately
        int alpha = (int) (((endColor >>> 24) - startAlpha) * interpolatedTime + startAlpha);
        int red = (int) ((((endColor >> 16) & 255) - startRed) * interpolatedTime + startRed);
        int green = (int) ((((endColor >> 8) & 255) - startGreen) * interpolatedTime + startGreen);
        int blue = (int) (((endColor & 255) - startBlue) * interpolatedTime + startBlue);
        int color = Color.argb(alpha, red, green, blue);
        this.currentColor = color;
        this.view.setBorderColor(color);
    }

    @Override
    public final int getChangeFlags() {
        return 4;
    }

    @Override // android.view.animation.Animation
    public final boolean willChangeBounds() {
        return true;
    }

    @Override // android.view.animation.Animation
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final void setNativeHandle(long handle) {
        this.nativeHandle = handle;
    }

    @Override
    public final void finishAnimation(AnimationSet animationSet, boolean z) {
        // A zero handle is skipped and the handle is reset to zero afterwards, so further calls do
        // nothing until a new handle is set.
        if (this.nativeHandle != 0) {
            IView iView = animationSet.view;
            int borderColor = animationSet.borderColor;
            // The view takes the animation set's borderColor, not endColor or currentColor.
            iView.setBorderColor(borderColor);
            UIView.NativeOnAnimationEnd(this.nativeHandle, z);
            this.nativeHandle = 0L;
        }
    }
}

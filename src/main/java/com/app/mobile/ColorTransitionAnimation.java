package com.app.mobile;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class ColorTransitionAnimation extends Animation implements AnimationCallback {

    public final int startColor;
    public int currentColor;
    public final int endColor;
    public final IView view;
    public long nativeCallback;

    /**
     * @param startColor color in format #AARRGGBB
     * @param endColor   color in format #AARRGGBB
     */
    public ColorTransitionAnimation(int startColor, int endColor, IView view) {
        this.startColor = startColor;
        this.currentColor = startColor;
        this.endColor = endColor;
        this.view = view;
        this.setFillBefore(false);
    }

    @Override
    public final boolean isPersistent() {
        return true;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        //CHECKSTYLE:OFF MagicNumber
        int startA = (startColor >>> 24);
        int startR = (startColor >> 16) & 0xFF;
        int startG = (startColor >> 8) & 0xFF;
        int startB = startColor & 0xFF;

        int endA = (endColor >>> 24);
        int endR = (endColor >> 16) & 0xFF;
        int endG = (endColor >> 8) & 0xFF;
        int endB = endColor & 0xFF;
        //CHECKSTYLE:ON

        currentColor = Color.argb(
                (int) (startA + (endA - startA) * interpolatedTime),
                (int) (startR + (endR - startR) * interpolatedTime),
                (int) (startG + (endG - startG) * interpolatedTime),
                (int) (startB + (endB - startB) * interpolatedTime));

        view.setBackgroundColor(currentColor);
    }

    @Override
    public final int getChangeFlags() {
        return 2;
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final void setNativeHandle(long callback) {
        this.nativeCallback = callback;
    }

    @Override
    public final void finishAnimation(AnimationSet set, boolean completeAnimation) {
        if (nativeCallback != 0) {
            set.view.setBackgroundColor(set.backgroundColor);

            UIView.NativeOnAnimationEnd(nativeCallback, completeAnimation);
            nativeCallback = 0;
        }
    }
}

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

    public ColorAnimation(int i, int i2, IView iView) {
        this.startColor = i;
        this.currentColor = i;
        this.endColor = i2;
        this.view = iView;
        setFillBefore(false);
    }

    @Override
    public final boolean isPersistent() {
        return true;
    }

    @Override // android.view.animation.Animation
    public final void applyTransformation(float f, Transformation transformation) {
        int i = this.startColor;
        int i2 = i >>> 24;
        int i3 = (i >> 16) & 255;
        int i4 = (i >> 8) & 255;
        int i5 = i & 255;
        int i6 = this.endColor;
        // Interpolate each ARGB channel separately
        int alpha = (int) (((i6 >>> 24) - i2) * f + i2);
        int red = (int) ((((i6 >> 16) & 255) - i3) * f + i3);
        int green = (int) ((((i6 >> 8) & 255) - i4) * f + i4);
        int blue = (int) (((i6 & 255) - i5) * f + i5);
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
    public final void setNativeHandle(long j) {
        this.nativeHandle = j;
    }

    @Override
    public final void finishAnimation(AnimationSet animationSet, boolean z) {
        if (this.nativeHandle != 0) {
            IView iView = animationSet.view;
            int i = animationSet.borderColor;
            iView.setBorderColor(i);
            UIView.NativeOnAnimationEnd(this.nativeHandle, z);
            this.nativeHandle = 0L;
        }
    }
}

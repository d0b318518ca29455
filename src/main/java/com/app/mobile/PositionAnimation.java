package com.app.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;


// Animation class which handles position animations for UIView's (animation from current
// position to a new position)
public final class PositionAnimation extends Animation implements AnimationCallback {
    public IView view; // View which position is animated
    public long nativeHandle;
    public float startX; // View's x position, the animation starts from this point
    public float startY; // View's y position, the animation starts from this point
    public float endX; // View's final x position, the animations stops to this point
    public float endY; // View's final y position, the animations stops to this point
    public float currentX; // View's current x position
    public float currentY; // View's current y position

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        this.currentX = (this.endX - this.startX) * interpolatedTime + this.startX;
        this.currentY = (this.endY - this.startY) * interpolatedTime + this.startY;
        this.view.setPosition(this.currentX, this.currentY);
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public int getChangeFlags() {
        return 16;
    }

    @Override
    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void finishAnimation(AnimationSet animationSet, boolean finished) {
        if (this.nativeHandle != 0) {
            animationSet.view.setPosition(animationSet.positionX, animationSet.positionY);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0;
        }
    }
}

/*
 * Scales a view between from and to scales, recording the current scales on each frame. The pivot
 * is read from the IView and multiplied by the factor passed to the three-argument
 * getTransformation. finishAnimation copies the set's final scales onto the view and notifies
 * native code once through nativeHandle.
 */
package com.app.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;


public final class ScaleAnimation extends Animation implements AnimationCallback {
    /**
     * Shared by all instances; each call overwrites it with the view's pivot before reading it.
     */
    public static final PointF tmpPivot = new PointF();
    public float currentScaleX;
    public float currentScaleY;
    public float fromScaleX;
    public float toScaleX;
    public float fromScaleY;
    public float toScaleY;
    public float interpolatedTime;
    public IView view;
    public long nativeHandle;

    public final void applyTransformation(float interpolation, Transformation transformation) {
        float toScaleY = this.toScaleY;
        float toScaleX = this.toScaleX;
        IView view = this.view;
        PointF pivot = tmpPivot;
        view.getPivot(pivot);
        float fromScaleX = this.fromScaleX;
        float scaleY = 1.0F;
        float scaleX;
        // Both axes skip the arithmetic when they start and end at 1.
        if(fromScaleX == 1.0F && toScaleX == 1.0F) {
            scaleX = 1.0F;
        } else {
            // Linear interpolation; for example, from 1 to 2 at 0.25 gives 1.25.
            scaleX = (toScaleX - fromScaleX) * interpolation + fromScaleX;
        }

        float fromScaleY = this.fromScaleY;
        if(fromScaleY != 1.0F || toScaleY != 1.0F) {
            scaleY = (toScaleY - fromScaleY) * interpolation + fromScaleY;
        }

        // A pivot at the origin uses the plain scale; otherwise the pivot is multiplied by the
        // stored factor, so (50, 20) with factor 2 becomes (100, 40).
        if(pivot.x == 0.0F && pivot.y == 0.0F) {
            transformation.getMatrix().setScale(scaleX, scaleY);
        } else {
            Matrix matrix = transformation.getMatrix();
            float scale = this.interpolatedTime;
            matrix.setScale(scaleX, scaleY, pivot.x * scale, scale * pivot.y);
        }

        this.currentScaleX = scaleX;
        this.currentScaleY = scaleY;
    }

    public final boolean isPersistent() {
        return false;
    }

    public final int getChangeFlags() {
        return 64;
    }

    public final boolean getTransformation(long currentTime, Transformation transformation, float scale) {
        // Stored before delegating, because applyTransformation reads it during the same call.
        this.interpolatedTime = scale;
        return this.getTransformation(currentTime, transformation);
    }

    public final void setNativeHandle(long handle) {
        this.nativeHandle = handle;
    }

    public final void finishAnimation(AnimationSet set, boolean finished) {
        // A handle of 0 means nothing is pending; zeroing it after notifying makes the end report
        // fire at most once.
        if(this.nativeHandle != 0L) {
            // set.view must be an android View for the final scales to be applied.
            View target = (View)set.view;
            target.setScaleX(set.scaleX);
            target.setScaleY(set.scaleY);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0L;
        }

    }
}

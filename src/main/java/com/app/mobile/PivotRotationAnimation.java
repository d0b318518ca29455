/*
 * Rotates a view by writing a rotation into each frame's transformation matrix, interpolating
 * linearly from startAngle to endAngle. The three-argument getTransformation stores the scale
 * first so that applyTransformation can scale the view's pivot. finishAnimation snaps the view to
 * the set's rotation and notifies native code once.
 */
package com.app.mobile;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class PivotRotationAnimation extends Animation implements AnimationCallback
{
    public long nativeHandle;

    public float startAngle;

    public float endAngle;

    public IView view;

    public float scale;

    public float currentAngle;

    /**
     * Scratch point shared by every instance and overwritten on each frame.
     */
    public static final PointF tmpPivot = new PointF();

    @Override
    public void applyTransformation(final float interpolatedTime, final Transformation t)
    {
        final float angle = (this.endAngle - this.startAngle) * interpolatedTime + this.startAngle;

        this.view.getPivot(PivotRotationAnimation.tmpPivot);
        // A pivot of (0, 0) rotates about the origin; any other pivot is multiplied by the stored
        // scale. Example: pivot (50, 20) at scale 2 rotates about (100, 40).
        if (PivotRotationAnimation.tmpPivot.x != 0 || PivotRotationAnimation.tmpPivot.y != 0)
        {
            final Matrix matrix = t.getMatrix();
            matrix.setRotate(angle, PivotRotationAnimation.tmpPivot.x * this.scale, PivotRotationAnimation.tmpPivot.y * this.scale);
        }
        else
        {
            final Matrix matrix = t.getMatrix();
            matrix.setRotate(angle);
        }

        this.currentAngle = angle;
    }

    @Override
    public void setNativeHandle(final long handle)
    {
        this.nativeHandle = handle;
    }

    @Override
    public int getChangeFlags()
    {
        return 32;
    }

    @Override
    public boolean getTransformation(final long currentTime, final Transformation outTransformation, final float scale)
    {
        this.scale = scale;
        return this.getTransformation(currentTime, outTransformation);
    }

    @Override
    public boolean isPersistent()
    {
        return false;
    }

    @Override
    public void finishAnimation(final AnimationSet set, final boolean cancel)
    {
        // The handle is cleared after notifying, so later finish calls do nothing.
        if (this.nativeHandle != 0)
        {
            final View v = (View)set.view;
            v.setRotation(set.rotation);
            UIView.NativeOnAnimationEnd(this.nativeHandle, cancel);
            this.nativeHandle = 0;
        }
    }
}

/*
 * Animates a view's bounds frame by frame. applyTransformation interpolates position and size
 * linearly between the start and end fields and pushes the result to the view through setBounds
 * instead of the transformation matrix. The native handle ties the animation to native code, which
 * finishAnimation notifies once while snapping the view to the set's final bounds.
 */
package com.app.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class AlphaBoundsAnimation extends Animation implements AnimationCallback
{
    public long nativeHandle;

    public float startX;

    public float startY;

    public float startWidth;

    public float startHeight;

    public float endX;

    public float endY;

    public float endWidth;

    public float endHeight;

    public float curX;

    public float curY;

    public float curWidth;

    public float curHeight;

    public IView view;

    @Override
    public boolean willChangeTransformationMatrix()
    {
        // False because the result is applied through setBounds, not through the matrix.
        return false;
    }

    @Override
    public void setFillAfter(final boolean fillAfter)
    {
        ; // ignore
    }

    @Override
    public void applyTransformation(final float interpolatedTime, final Transformation t)
    {
        // Only coordinates that change are interpolated, and an unchanged one keeps its current
        // value. Example: startX 10, endX 110 and time 0.25 give curX 35.
        if (this.startX != this.endX)
        {
            this.curX = (this.endX - this.startX) * interpolatedTime + this.startX;
        }
        if (this.startY != this.endY)
        {
            this.curY = (this.endY - this.startY) * interpolatedTime + this.startY;
        }
        if (this.startWidth != this.endWidth)
        {
            this.curWidth = (this.endWidth - this.startWidth) * interpolatedTime + this.startWidth;
        }
        if (this.startHeight != this.endHeight)
        {
            this.curHeight = (this.endHeight - this.startHeight) * interpolatedTime + this.startHeight;
        }

        view.setBounds(this.curX, this.curY, this.curWidth, this.curHeight);
    }

    @Override
    public int getChangeFlags()
    {
        return 8;
    }

    @Override
    public boolean isPersistent()
    {
        return false;
    }

    @Override
    public void setNativeHandle(final long handle)
    {
        this.nativeHandle = handle;
    }

    @Override
    public void finishAnimation(final AnimationSet set, final boolean cancel)
    {
        // Clearing the handle after notifying makes repeated finish calls no-ops.
        if (this.nativeHandle != 0)
        {
            set.view.setBounds(set.boundsX, set.boundsY, set.boundsWidth, set.boundsHeight);
            UIView.NativeOnAnimationEnd(this.nativeHandle, cancel);
            this.nativeHandle = 0;
        }
    }
}

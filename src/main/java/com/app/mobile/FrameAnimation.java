/*
 * Plays a bitmap sequence on a UIView by swapping the view's content image as elapsed time passes
 * the times in frameTimes. It reports no bounds or matrix change, so only the image changes.
 */
package com.app.mobile;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

public final class FrameAnimation extends Animation implements AnimationCallback {

    public UIView targetView;
    public Bitmap[] frames;
    public int[] frameTimes;
    public int currentFrame;

    public void setNativeHandle(long handle)
    {
        // Empty implementation
    }

    public void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        int duration = (int) (this.getDuration() * interpolatedTime);
        int frameIndex = 0;
        // Stops at the first frame whose time is not below the elapsed ms: with frameTimes {0,
        // 100, 200}, a 300 ms duration and interpolatedTime 0.5, elapsed is 150 and the index is
        // 2.
        while (frameIndex < this.frameTimes.length && this.frameTimes[frameIndex] < duration) {
            frameIndex++;
        }
        // Skips setContentImage while the chosen frame is unchanged.
        if (frameIndex != this.currentFrame) {
            UIView view = this.targetView;
            Bitmap[] frames = this.frames;
            this.currentFrame = frameIndex;
            Bitmap frame = frames[frameIndex];
            view.setContentImage(frame);
        }
    }

    public void finishAnimation(AnimationSet animationSet, boolean unused)
    {
    }

    public boolean willChangeBounds()
    {
        return false;
    }

    public boolean willChangeTransformationMatrix()
    {
        return false;
    }

    public boolean isPersistent()
    {
        return true;
    }

    public int getChangeFlags()
    {
        return 128;
    }
}

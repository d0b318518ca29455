/*
 * Animation of a native-driven view (UIView, UIEdit, UIWeb). The engine sends each synced property
 * through one of the static animate* methods; the view then starts the set that getAnimation()
 * returns, or clears it once activeFlags holds no running part (activeFlags & 255 == 0).
 * Property changes apply at once; an image sequence (animateFrames) plays as a looping child.
 */
package com.e1c.mobile.anim;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.app.mobile.IView;
import com.app.mobile.UIView;

public final class AnimationSet extends android.view.animation.AnimationSet {
    public static final int FLAG_FRAMES = 128;

    // Bits of the running parts: 128 = frame sequence
    public int activeFlags;

    // The animated view and the final values that the child animations (com.app.mobile.*Animation)
    // apply in finishAnimation
    public IView view;
    public int borderColor;
    public int backgroundColor;
    public float boundsX;
    public float boundsY;
    public float boundsWidth;
    public float boundsHeight;
    public float positionX;
    public float positionY;
    public float scaleX;
    public float scaleY;
    public float rotation;

    public AnimationSet() {
        super(false);
    }

    public static void animateBorderColor(IView view, int color) {
        view.setBorderColor(color);
    }

    public static void animateBackgroundColor(IView view, int color) {
        view.setBackgroundColor(color);
    }

    public static void animateBounds(IView view, float left, float top, float right, float bottom) {
        view.setBounds(left, top, right, bottom);
    }

    public static void animatePosition(IView view, float x, float y) {
        view.setPosition(x, y);
    }

    public static void animateAlpha(IView view, float alpha) {
        ((View) view).setAlpha(alpha);
    }

    public static void animateScale(IView view, float scaleX, float scaleY) {
        View v = (View) view;
        v.setScaleX(scaleX);
        v.setScaleY(scaleY);
    }

    public static void animateRotation(IView view, float rotation) {
        ((View) view).setRotation(rotation);
    }

    // Plays frames[i] until frameTimes[i] ms (times count from the start, the sequence loops);
    // null frames stop a running sequence.
    public static void animateFrames(UIView view, Bitmap[] frames, int[] frameTimes) {
        Animation current = view.getAnimation();
        if (current instanceof AnimationSet) {
            AnimationSet set = (AnimationSet) current;
            set.activeFlags &= ~FLAG_FRAMES;
            set.cancel();
            view.clearAnimation();
        }
        if (frames == null || frameTimes == null || frames.length == 0 || frameTimes.length == 0) {
            return;
        }
        AnimationSet set = new AnimationSet();
        set.addAnimation(new FrameSequence(view, frames, frameTimes));
        set.activeFlags |= FLAG_FRAMES;
        view.setAnimation(set);
    }

    static final class FrameSequence extends Animation {
        final UIView view;
        final Bitmap[] frames;
        final int[] frameTimes;
        int currentFrame;

        FrameSequence(UIView view, Bitmap[] frames, int[] frameTimes) {
            this.view = view;
            this.frames = frames;
            this.frameTimes = frameTimes;
            setDuration(Math.max(1, frameTimes[frameTimes.length - 1]));
            setRepeatCount(Animation.INFINITE);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int elapsed = (int) (getDuration() * interpolatedTime);
            int last = Math.min(frames.length, frameTimes.length) - 1;
            int index = 0;
            while (index < last && frameTimes[index] < elapsed) {
                index++;
            }
            if (index != currentFrame) {
                currentFrame = index;
                view.setContentImage(frames[index]);
            }
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return false;
        }
    }
}

/*
 * Animation of a native-driven view (UIView, UIEdit, UIWeb). The engine opens an animation block
 * with beginAnimations (duration, curve, completion handle), syncs its views, and closes it with
 * commitAnimations. Each synced property comes through one of the static animate* methods: inside
 * a block it adds the property's child animation (com.app.mobile.*Animation) from the view's
 * current value to the new one, keeps the final value in this set's fields and sets the child's
 * bit in activeFlags; outside a block the value applies at once. A child's end runs its
 * finishAnimation, which applies the final value and reports the end to the engine
 * (UIView.NativeOnAnimationEnd with the block's handle). The view then starts the set that
 * getAnimation() returns, or clears it once no child runs (activeFlags & 255 == 0). An image
 * sequence (animateFrames) plays as a looping FrameAnimation.
 */
package com.e1c.mobile.anim;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.annotation.Keep;

import com.app.mobile.AlphaBoundsAnimation;
import com.app.mobile.AnimationCallback;
import com.app.mobile.ColorAnimation;
import com.app.mobile.ColorTransitionAnimation;
import com.app.mobile.FrameAnimation;
import com.app.mobile.IView;
import com.app.mobile.PivotRotationAnimation;
import com.app.mobile.PositionAnimation;
import com.app.mobile.ScaleAnimation;
import com.app.mobile.UIView;

import java.util.List;

public final class AnimationSet extends android.view.animation.AnimationSet {
    // The engine's open animation block: duration in ms (0: none open), curve, completion handle
    static int blockDuration;
    static int blockCurve;
    static long blockHandle;

    // Bits of the running children (AnimationCallback.getChangeFlags)
    public int activeFlags;

    // The animated view and the final values that the children apply in finishAnimation
    public IView view;
    public int borderColor;
    public int backgroundColor;
    public float boundsX;
    public float boundsY;
    public float boundsWidth;
    public float boundsHeight;
    public float positionX;
    public float positionY;
    public float alpha;
    public float scaleX;
    public float scaleY;
    public float rotation;

    public AnimationSet() {
        super(false);
    }

    // Property changes synced until commitAnimations animate over duration ms along the curve
    // (0 ease in and out, 1 ease in, 2 ease out, 3 linear); each child's end is reported to the
    // engine with handle.
    @Keep
    public static void beginAnimations(int duration, int curve, long handle) {
        blockDuration = duration;
        blockCurve = curve;
        blockHandle = handle;
    }

    @Keep
    public static void commitAnimations() {
        blockDuration = 0;
        blockHandle = 0;
    }

    public static void animateBorderColor(IView view, int color) {
        AnimationSet set = setFor(view, 4, blockDuration > 0);
        if (set == null) {
            view.setBorderColor(color);
            return;
        }
        set.borderColor = color;
        set.add(new ColorAnimation(view.getBorderColor(), color, view));
    }

    public static void animateBackgroundColor(IView view, int color) {
        AnimationSet set = setFor(view, 2, blockDuration > 0);
        if (set == null) {
            view.setBackgroundColor(color);
            return;
        }
        set.backgroundColor = color;
        set.add(new ColorTransitionAnimation(view.getBackgroundColor(), color, view));
    }

    public static void animateBounds(IView view, float left, float top, float right, float bottom) {
        AnimationSet set = setFor(view, 8, blockDuration > 0);
        if (set == null) {
            view.setBounds(left, top, right, bottom);
            return;
        }
        RectF bounds = new RectF();
        view.getBounds(bounds);
        AlphaBoundsAnimation animation = new AlphaBoundsAnimation();
        animation.view = view;
        animation.startX = animation.curX = bounds.left;
        animation.startY = animation.curY = bounds.top;
        animation.startWidth = animation.curWidth = bounds.right;
        animation.startHeight = animation.curHeight = bounds.bottom;
        animation.endX = set.boundsX = left;
        animation.endY = set.boundsY = top;
        animation.endWidth = set.boundsWidth = right;
        animation.endHeight = set.boundsHeight = bottom;
        set.add(animation);
    }

    public static void animatePosition(IView view, float x, float y) {
        AnimationSet set = setFor(view, 16, blockDuration > 0);
        if (set == null) {
            view.setPosition(x, y);
            return;
        }
        PointF position = new PointF();
        view.getPosition(position);
        PositionAnimation animation = new PositionAnimation();
        animation.view = view;
        animation.startX = position.x;
        animation.startY = position.y;
        animation.endX = set.positionX = x;
        animation.endY = set.positionY = y;
        set.add(animation);
    }

    public static void animateAlpha(IView view, float alpha) {
        AnimationSet set = setFor(view, 1, blockDuration > 0);
        if (set == null) {
            ((View) view).setAlpha(alpha);
            return;
        }
        set.alpha = alpha;
        set.add(new AlphaAnimation((View) view, alpha));
    }

    // The scale child scales by its transformation matrix, so the view's own scale rests at 1
    // until finishAnimation sets the final one.
    public static void animateScale(IView view, float scaleX, float scaleY) {
        View v = (View) view;
        AnimationSet set = setFor(view, 64, blockDuration > 0);
        if (set == null) {
            v.setScaleX(scaleX);
            v.setScaleY(scaleY);
            return;
        }
        ScaleAnimation animation = new ScaleAnimation();
        animation.view = view;
        animation.fromScaleX = v.getScaleX();
        animation.fromScaleY = v.getScaleY();
        animation.toScaleX = set.scaleX = scaleX;
        animation.toScaleY = set.scaleY = scaleY;
        v.setScaleX(1f);
        v.setScaleY(1f);
        set.add(animation);
    }

    // As animateScale: the view's own rotation rests at 0 while the child rotates it.
    public static void animateRotation(IView view, float rotation) {
        View v = (View) view;
        AnimationSet set = setFor(view, 32, blockDuration > 0);
        if (set == null) {
            v.setRotation(rotation);
            return;
        }
        PivotRotationAnimation animation = new PivotRotationAnimation();
        animation.view = view;
        animation.startAngle = v.getRotation();
        animation.endAngle = set.rotation = rotation;
        v.setRotation(0f);
        set.add(animation);
    }

    // Plays frames[i] until frameTimes[i] ms (times count from the start, the sequence loops);
    // null frames stop a running sequence.
    public static void animateFrames(UIView view, Bitmap[] frames, int[] frameTimes) {
        AnimationSet set = setFor(view, 128, frames != null && frameTimes != null && frameTimes.length > 0);
        if (set == null) {
            return;
        }
        FrameAnimation animation = new FrameAnimation();
        animation.targetView = view;
        animation.frames = frames;
        animation.frameTimes = frameTimes;
        animation.setDuration(Math.max(1, frameTimes[frameTimes.length - 1]));
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        set.activeFlags |= animation.getChangeFlags();
        set.addAnimation(animation);
    }

    // Ends the view's running child of this property bit at its final value; returns the set to
    // add the new child to (made and given to the view when it has none) if animated, else null.
    private static AnimationSet setFor(IView view, int flag, boolean animated) {
        Animation current = view.getAnimation();
        AnimationSet set = current instanceof AnimationSet ? (AnimationSet) current : null;
        if (set != null) {
            set.finish(flag, false);
        }
        if (!animated) {
            return null;
        }
        if (set == null) {
            set = new AnimationSet();
            set.view = view;
            view.setAnimation(set);
        }
        return set;
    }

    // Adds a child for the engine's open block: its duration, curve and completion handle
    private void add(Animation child) {
        AnimationCallback callback = (AnimationCallback) child;
        child.setDuration(blockDuration);
        child.setInterpolator(blockCurve == 1 ? new AccelerateInterpolator()
                : blockCurve == 2 ? new DecelerateInterpolator()
                : blockCurve == 3 ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
        callback.setNativeHandle(blockHandle);
        activeFlags |= callback.getChangeFlags();
        addAnimation(child);
    }

    // Drops the children of these bits and runs their end (finished: they ran their course)
    private void finish(int flags, boolean finished) {
        List<Animation> children = getAnimations();
        for (int i = children.size() - 1; i >= 0; i--) {
            AnimationCallback child = (AnimationCallback) children.get(i);
            if ((child.getChangeFlags() & flags) != 0) {
                children.remove(i);
                activeFlags &= ~child.getChangeFlags();
                child.finishAnimation(this, finished);
            }
        }
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation t) {
        boolean more = super.getTransformation(currentTime, t);
        int ended = 0;
        for (Animation child : getAnimations()) {
            if (child.hasEnded()) {
                ended |= ((AnimationCallback) child).getChangeFlags();
            }
        }
        if (ended != 0) {
            finish(ended, true);
            // the view now holds the ended children's final values: leave their matrices out
            more = super.getTransformation(currentTime, t);
        }
        return more;
    }

    // Child animation of the view's alpha (bit 1), which none of the com.app.mobile children covers
    static final class AlphaAnimation extends Animation implements AnimationCallback {
        final View view;
        final float startAlpha;
        final float endAlpha;
        long nativeHandle;

        AlphaAnimation(View view, float endAlpha) {
            this.view = view;
            this.startAlpha = view.getAlpha();
            this.endAlpha = endAlpha;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.setAlpha((endAlpha - startAlpha) * interpolatedTime + startAlpha);
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return false;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }

        @Override
        public int getChangeFlags() {
            return 1;
        }

        @Override
        public void setNativeHandle(long handle) {
            nativeHandle = handle;
        }

        @Override
        public void finishAnimation(AnimationSet set, boolean finished) {
            if (nativeHandle != 0) {
                ((View) set.view).setAlpha(set.alpha);
                UIView.NativeOnAnimationEnd(nativeHandle, finished);
                nativeHandle = 0;
            }
        }
    }
}

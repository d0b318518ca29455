/*
 * Builds an Android view group whose geometry, appearance and animations are pushed from native
 * code through a handle created by create(). Native code applies state through doSync and
 * doSyncChildren, which route animated properties through AnimationSet and then start or clear the
 * view's animation. Layout ignores measure specs: applyLayout centres the view on
 * positionX/positionY, sizes it from right/bottom and scrolls it by left/top. Touches are
 * forwarded to native in window coordinates while the handle is nonzero. draw handles rounded
 * clipping and the border stroke.
 */
package com.app.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.e1c.mobile.anim.AnimationSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Each instance keeps its own geometry, colours and content fields, while the static arrays, rect
 * and paint are scratch state shared by every instance.
 */
public class UIView extends FadingEdgeLayout implements IView, MenuItem.OnMenuItemClickListener {
    /**
     * Shared by every child added or reattached in doSyncChildren; children position themselves in
     * onLayout, so these wrap-content params are not used for placement.
     */
    public static final FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Scratch buffers refilled on each touch event and passed to native, sized for ten pointers.
     */
    public static final int[] pointerIds = new int[10];
    public static final float[] pointerX = new float[10];
    public static final float[] pointerY = new float[10];
    /**
     * Receives getLocationInWindow output so pointer coordinates can be shifted into window space.
     */
    public static final int[] windowOffset = new int[2];
    /**
     * Set by showContextMenu; finished when the view is detached from the window or removed from
     * its parent.
     */
    public ActionMode actionMode;
    public int borderColor;
    public int bgColor;
    /**
     * right and bottom hold the view's width and height, because applyLayout lays out from (0,0)
     * to (right,bottom).
     */
    public float bottom;
    /**
     * Canvas save count taken in draw before clipping, restored before the border is stroked.
     */
    public int clipSaveCount;
    public ContentImage contentImage;
    /**
     * Chooses the action-mode route, and is the result of isEnabledRecursive when the parent is
     * not an IView.
     */
    public boolean enabledFallback;
    /**
     * When false, touch dispatch to this view and its whole subtree is refused and
     * isEnabledRecursive reports false.
     */
    public boolean interactive;
    /**
     * left and top are the scroll offset of the content, applied by scrollTo in applyLayout.
     */
    public float left;
    /**
     * Holds an animation across a detach so onAttachedToWindow can reinstall it.
     */
    public Animation pendingAnimation;
    /**
     * Centre of the view in parent coordinates, turned into translations by applyLayout.
     */
    public float positionX;
    public float positionY;
    public float right;
    public PorterDuffColorFilter tintFilter;
    public float top;
    /**
     * Zero means no native peer: onTouchEvent then returns false.
     */
    public long nativeHandle = 0;
    public float cornerRadius = 0.0f;
    public int contentMode = 0;
    public boolean roundedClip;

    private static native void NativeActionItemClicked(long nativeView, int itemId);

    public static native void NativeOnAnimationEnd(long nativeView, boolean finished);

    public static native void NativeOnTouchEvent(long nativeView, int action, long eventTime, int pointerId, int pointerCount, int[] ids, float[] xs, float[] ys, boolean flag);

    /**
     * Cleared the first time clipPath throws in draw; afterwards setCornerRadius returns early for
     * every instance.
     */
    public static boolean roundedClipSupported = true;
    public static final RectF borderRect = new RectF();
    /**
     * Created the first time any instance's border colour changes; draw sets its width and colour
     * before each stroke.
     */
    public static Paint borderPaint = null;
    public int borderWidth = 0;

    /**
     * Uses the activity as context; will-not-draw is turned off so onDraw runs, and child clipping
     * is off so children may draw past this view's bounds.
     */
    public UIView() {
        super(App.sActivity);
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
        setAnimationCacheEnabled(false);
        setClipChildren(false);
        setVisibility(View.VISIBLE);
    }

    /**
     * Skips the draw, cache and clipping setup done by the no-argument constructor.
     */
    public UIView(Context context) {
        super(context);
    }

    public static void notifyActionItemClicked(int itemId, long nativeView) {
        NativeActionItemClicked(nativeView, itemId);
    }

    @Override // com.app.mobile.IView
    public void detachNative() {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.cancel();
            setAnimation(null);
        }
        this.nativeHandle = 0L;
        removeAllViewsInLayout();
        removeFromParent();
    }

    @Override // com.app.mobile.IView
    public long getNativeView() {
        return this.nativeHandle;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return this.interactive && getVisibility() == View.VISIBLE && getAlpha() >= 0.1f && super.dispatchTouchEvent(motionEvent);
    }

    @Override // android.view.ViewGroup
    public final ActionMode startActionModeForChild(View view, ActionMode.Callback callback) {
        return this.enabledFallback ? App.sActivity.startActionModeFor(view, callback) : super.startActionModeForChild(view, callback);
    }

    @Override // android.view.ViewGroup
    public final ActionMode startActionModeForChild(View view, ActionMode.Callback callback, int type) {
        return this.enabledFallback ? App.sActivity.startActionModeFor(view, callback) : super.startActionModeForChild(view, callback, type);
    }

    @Override // com.app.mobile.IView
    public void traceViews(int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("|");
        }
        toString();
        Long.toHexString(this.nativeHandle);
        getVisibility();
        getLeft();
        getTop();
        getRight();
        getBottom();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof IView) {
                ((IView) child).traceViews(depth + 1);
            }
        }
    }

    @Override // com.app.mobile.IView
    public final void applyLayout() {
        layout(0, 0, Math.round(this.right), Math.round(this.bottom));
        setTranslationX(this.positionX - (this.right / 2.0f));
        setTranslationY(this.positionY - (this.bottom / 2.0f));
        scrollTo(Math.round(this.left), Math.round(this.top));
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Animation animation = this.pendingAnimation;
        if (animation != null) {
            setAnimation(animation);
            this.pendingAnimation = null;
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        Animation animation = getAnimation();
        this.pendingAnimation = animation;
        if (animation != null) {
            animation.cancel();
        }
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        if (this.contentImage != null) {
            int width = getWidth() - (this.borderWidth * 2);
            int height = getHeight();
            int border = this.borderWidth;
            this.contentImage.draw(canvas, width, height - (border * 2), this.contentMode, this.tintFilter, border);
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != View.GONE) {
                if (childAt instanceof IView) {
                    ((IView) childAt).applyLayout();
                } else {
                    int left = childAt.getLeft();
                    int top = childAt.getTop();
                    childAt.layout(left, top, childAt.getWidth() + left, childAt.getHeight() + top);
                }
            }
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int childState = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != View.GONE) {
                measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
                childState = View.combineMeasuredStates(childState, childAt.getMeasuredState());
            }
        }
        int round = Math.round(this.right);
        int round2 = Math.round(this.bottom);
        setMeasuredDimension(View.resolveSizeAndState(round, widthMeasureSpec, childState), View.resolveSizeAndState(round2, heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        NativeActionItemClicked(this.nativeHandle, menuItem.getItemId());
        return true;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            App app = App.sActivity;
            if (app.actionMode != null && !(app.actionModeView instanceof UIWeb)) {
                app.finishActionMode();
            }
        }
        if (this.nativeHandle == 0) {
            return false;
        }
        int pointerCount = motionEvent.getPointerCount();
        int actionMasked = motionEvent.getActionMasked();
        int actionIndex = motionEvent.getActionIndex();
        // Adding the view's window location to each local pointer position gives window-space
        // coordinates.
        int[] offset = windowOffset;
        getLocationInWindow(offset);
        // Pointer coordinates are reported in window space
        for (int i = 0; i < pointerCount; i++) {
            pointerIds[i] = motionEvent.getPointerId(i);
            pointerX[i] = motionEvent.getX(i) + offset[0];
            pointerY[i] = motionEvent.getY(i) + offset[1];
        }
        // pointerIds[actionIndex] is the id of the pointer that went down or up; every current
        // pointer is sent alongside it.
        NativeOnTouchEvent(this.nativeHandle, actionMasked, motionEvent.getEventTime(), pointerIds[actionIndex], pointerCount, pointerIds, pointerX, pointerY, false);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override // com.app.mobile.IView
    public void removeFromParent() {
        ViewParent parent = getParent();
        if (parent != null) {
            ActionMode actionMode = this.actionMode;
            if (actionMode != null) {
                actionMode.finish();
            }
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(this);
            viewGroup.clearDisappearingChildren();
        }
    }

    @Override // com.app.mobile.IView
    public final void setPosition(float x, float y) {
        if (this.positionX == x && this.positionY == y) {
            return;
        }
        this.positionX = x;
        this.positionY = y;
        requestLayout();
    }

    @Override // com.app.mobile.IView
    public final void getPosition(PointF pointF) {
        pointF.x = this.positionX;
        pointF.y = this.positionY;
    }

    @Override // com.app.mobile.IView
    public void setBounds(float left, float top, float right, float bottom) {
        if (this.right != right || this.bottom != bottom) {
            this.right = right;
            this.bottom = bottom;
            requestLayout();
        }
        if (this.left != left || this.top != top) {
            this.left = left;
            this.top = top;
            requestLayout();
        }
        updateFadeLayout();
    }

    @Override // com.app.mobile.IView
    public final void getBounds(RectF rectF) {
        rectF.left = this.left;
        rectF.top = this.top;
        rectF.right = this.right;
        rectF.bottom = this.bottom;
    }

    @Override // com.app.mobile.IView
    public final void getPivot(PointF pointF) {
        pointF.x = this.positionX;
        pointF.y = this.positionY;
    }

    @Override // com.app.mobile.IView
    public final boolean isEnabledRecursive() {
        if (!this.interactive || getVisibility() != View.VISIBLE || getAlpha() < 0.1f) {
            return false;
        }
        ViewParent parent = getParent();
        if (parent == null) {
            return false;
        }
        return parent instanceof IView ? ((IView) parent).isEnabledRecursive() : this.enabledFallback;
    }

    @Override // com.app.mobile.IView
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override // com.app.mobile.IView
    public int getBackgroundColor() {
        return this.bgColor;
    }

    @Override // com.app.mobile.IView
    public void setBackgroundColor(int color) {
        if (this.bgColor != color) {
            GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
            if (gradientDrawable == null) {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(0);
                setBackgroundDrawable(gradientDrawable);
            }
            this.bgColor = color;
            gradientDrawable.setColor(color);
        }
    }

    @Override // com.app.mobile.IView
    public void setBorderColor(int color) {
        if (this.borderColor == color) {
            return;
        }
        if (borderPaint == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint = paint;
            paint.setStyle(Paint.Style.STROKE);
        }
        this.borderColor = color;
        invalidate();
    }

    @Override // com.app.mobile.IView
    public int getBorderColor() {
        return this.borderColor;
    }

    /**
     * Returns early once rounded clipping is found unsupported; draw calls this with 0 in that
     * case.
     */
    public void setCornerRadius(float radius) {
        if (!roundedClipSupported || this.cornerRadius == radius) {
            return;
        }
        this.cornerRadius = radius;
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(0);
            setBackgroundDrawable(gradientDrawable);
        }
        gradientDrawable.setCornerRadius(radius);
    }

    /**
     * Creates the ContentImage on first use and keeps it for later bitmaps.
     */
    public void setContentImage(Bitmap bitmap) {
        if (this.contentImage == null) {
            this.contentImage = new ContentImage();
        }
        this.contentImage.setBitmap(bitmap);
        invalidate();
    }

    /**
     * Multiplies drawn content by the colour; it does not redraw, so callers invalidate.
     */
    public void setTintColor(int color) {
        this.tintFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Keep
    public static IView create(long nativeView) {
        UIView view = new UIView();
        view.nativeHandle = nativeView;
        return view;
    }

    @Keep
    public void showContextMenu(String[] titles, int[] ids, int[] flags) {
        this.actionMode = startActionMode(new ActionModeHandler(this, titles, ids, flags));
    }

    @Keep
    public void syncHourglass(boolean sync, float rotation) {
        if (sync) {
            AnimationSet.animateRotation(this, rotation);
        }
        Animation animation = getAnimation();
        if (animation != null) {
            if (!animation.hasStarted()) {
                startAnimation(animation);
            } else if ((((AnimationSet) animation).activeFlags & 255) == 0) {
                clearAnimation();
            }
        }
    }

    @Override // com.app.mobile.IView
    public void doSyncChildren(IView[] views) {
        if (views != null) {
            int length = views.length;
            int i;
            for (i = 0; i < length; i++) {
                View child = (View) views[i];
                ViewParent parent = child.getParent();
                FrameLayout.LayoutParams layoutParams = childLayoutParams;
                if (parent == this) {
                    if (getChildAt(i) != child) {
                        detachViewFromParent(child);
                        attachViewToParent(child, i, layoutParams);
                    }
                } else {
                    addView(child, i, layoutParams);
                }
            }
            // Drop children beyond the synced list
            while (i < getChildCount()) {
                // i is not advanced: each removal shifts the next child into index i.
                View view = getChildAt(i);
                if (view instanceof IView) {
                    ((IView) view).removeFromParent();
                } else {
                    removeView(view);
                }
            }
        }
    }

    @Override // com.app.mobile.IView
    public void doSync(boolean syncInteractive, boolean interactive, boolean syncEnabled, boolean enabled, boolean syncBorder, int borderColor, int borderWidth, boolean syncCornerRadius, float cornerRadius, boolean syncBackgroundColor, int backgroundColor, boolean syncBounds, float boundsLeft, float boundsTop, float boundsRight, float boundsBottom, boolean syncPosition, float positionX, float positionY, boolean syncAlpha, float alpha, boolean syncScale, float scaleX, float scaleY, boolean syncRotation, float rotation, boolean syncFade, boolean fadeEnabled, float leftFade, float topFade, float rightFade, float bottomFade, boolean syncContent, Object content, int[] frameTimes, boolean hasTint, int tintColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean hasPatch, int stretchLeft, int stretchTop, int stretchRight, int stretchBottom, boolean syncContentMode, int contentMode, boolean syncRoundedClip, boolean roundedClip, boolean invalidateContent, float extraFloat, int extraInt, boolean syncClipChildren, boolean clipChildren) {
        if (syncClipChildren) {
            setClipChildren(clipChildren);
        }
        if (syncInteractive) {
            this.interactive = interactive;
        }
        if (syncEnabled) {
            setEnabled(enabled);
        }
        if (syncRoundedClip) {
            this.roundedClip = roundedClip;
            invalidate();
        }
        if (syncBorder) {
            this.borderWidth = borderWidth;
            AnimationSet.animateBorderColor(this, borderColor);
        }
        if (syncCornerRadius) {
            setCornerRadius(cornerRadius);
        }
        if (syncBackgroundColor) {
            AnimationSet.animateBackgroundColor(this, backgroundColor);
        }
        if (syncBounds) {
            AnimationSet.animateBounds(this, boundsLeft, boundsTop, boundsRight, boundsBottom);
        }
        if (syncPosition) {
            AnimationSet.animatePosition(this, positionX, positionY);
        }
        if (syncAlpha) {
            AnimationSet.animateAlpha(this, alpha);
        }
        if (syncScale) {
            AnimationSet.animateScale(this, scaleX, scaleY);
        }
        if (syncRotation) {
            AnimationSet.animateRotation(this, rotation);
        }
        // Applied only on change; only the left and right fractions are stored.
        if (syncFade && (this.fadeEnabled != fadeEnabled || this.leftFadeFraction != leftFade || this.rightFadeFraction != rightFade)) {
            this.fadeEnabled = fadeEnabled;
            this.leftFadeFraction = leftFade;
            this.rightFadeFraction = rightFade;
            updateFadeLayout();
        }
        if (invalidateContent) {
            invalidate();
        }
        if (!syncContent) {
            // Without a content sync, the tint is refreshed only when a filter already exists.
            if (this.tintFilter != null && hasTint) {
                setTintColor(tintColor);
                invalidate();
            }
        } else {
            if (this.contentImage == null) {
                this.contentImage = new ContentImage();
            }
            if (hasPatch) {
                ContentImage image = this.contentImage;
                ByteBuffer patchData = image.patchData;
                if (patchData == null) {
                    // Nine-patch chunk: 2 x divs, 2 y divs, 9 colors
                    ByteBuffer order = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
                    image.patchData = order;
                    // The 84 bytes are four single bytes, seven zero ints ending at byte 32, the
                    // four stretch ints at 32 to 47, and nine ints of 1 at 48 to 83.
                    order.put((byte) 1);
                    order.put((byte) 2);
                    order.put((byte) 2);
                    order.put((byte) 9);
                    order.putInt(0);
                    order.putInt(0);
                    order.putInt(0);
                    order.putInt(0);
                    order.putInt(0);
                    order.putInt(0);
                    order.putInt(0);
                    order.putInt(stretchLeft);
                    order.putInt(stretchRight);
                    order.putInt(stretchTop);
                    order.putInt(stretchBottom);
                    for (int i = 0; i < 9; i++) {
                        order.putInt(1);
                    }
                } else {
                    // Absolute writes at 32, 36, 40 and 44 replace the stretch values laid out
                    // above without moving the buffer position.
                    patchData.putInt(32, stretchLeft);
                    image.patchData.putInt(36, stretchRight);
                    image.patchData.putInt(40, stretchTop);
                    image.patchData.putInt(44, stretchBottom);
                }
            } else {
                // Without a patch the content draws as a plain bitmap.
                this.contentImage.patchData = null;
            }
            ContentImage image2 = this.contentImage;
            image2.padding = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
            if (hasTint) {
                setTintColor(tintColor);
            } else {
                this.tintFilter = null;
            }
            // Stops any earlier frame animation before the new content is installed.
            AnimationSet.animateFrames(this, null, null);
            if (frameTimes != null) {
                // With frame times, content must be a Bitmap array; the first frame is shown at
                // once and the rest are driven by AnimationSet.
                Bitmap[] frames = (Bitmap[]) content;
                AnimationSet.animateFrames(this, frames, frameTimes);
                this.contentImage.setBitmap(frames[0]);
            } else {
                this.contentImage.setBitmap((Bitmap) content);
            }
            invalidate();
        }
        if (syncContentMode) {
            this.contentMode = contentMode;
            invalidate();
        }
        // Same start-or-clear step as syncHourglass, so changes queued above take effect.
        Animation animation = getAnimation();
        if (animation != null) {
            if (!animation.hasStarted()) {
                startAnimation(animation);
            } else if ((((AnimationSet) animation).activeFlags & 255) == 0) {
                clearAnimation();
            }
        }
    }

    @Override // android.view.View
    public final void draw(Canvas canvas) {
        if (this.roundedClip) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int border = this.borderWidth;
            // The clip is inset by half the border, the stroke's centre line; scroll is added
            // because the canvas is already translated by it.
            float halfBorder = border / 2.0f;
            if (border > 0 && Color.alpha(this.borderColor) != 0) {
                this.clipSaveCount = canvas.save();
            }
            if (this.cornerRadius > 0.0f) {
                float clipLeft = scrollX + halfBorder;
                float clipTop = scrollY + halfBorder;
                float width = (getWidth() + scrollX) - halfBorder;
                float height = (getHeight() + scrollY) - halfBorder;
                try {
                    canvas.clipPath(Utils.createRoundRectPath(clipLeft, clipTop, width, height, this.cornerRadius));
                } catch (UnsupportedOperationException unused) {
                    setCornerRadius(0.0f);
                    roundedClipSupported = false;
                    canvas.clipRect(clipLeft, clipTop, (getWidth() + scrollX) - halfBorder, (getHeight() + scrollY) - halfBorder);
                }
            } else {
                canvas.clipRect(scrollX + halfBorder, scrollY + halfBorder, (getWidth() + scrollX) - halfBorder, (getHeight() + scrollY) - halfBorder);
            }
        }
        super.draw(canvas);
        if (this.borderWidth > 0 && Color.alpha(this.borderColor) != 0) {
            if (this.roundedClip) {
                canvas.restoreToCount(this.clipSaveCount);
            }
            borderPaint.setStrokeWidth(this.borderWidth);
            borderPaint.setColor(this.borderColor);
            int scrollX2 = getScrollX();
            int scrollY2 = getScrollY();
            // The stroke is centred on a rect inset by half its width, so it fills the edge: width
            // 4 on a 100-wide view gives 2 to 98, covering 0 to 100.
            float inset = this.borderWidth / 2.0f;
            float width2 = (getWidth() + scrollX2) - inset;
            float height2 = (getHeight() + scrollY2) - inset;
            RectF rectF = borderRect;
            rectF.set(scrollX2 + inset, scrollY2 + inset, width2, height2);
            float radius = this.cornerRadius;
            if (radius > 0.0f) {
                canvas.drawRoundRect(rectF, radius, radius, borderPaint);
            } else {
                canvas.drawRect(rectF, borderPaint);
            }
        }
    }
}

/*
 * WebView wrapper driven by native code through IView, with nativeHandle linking each instance to
 * its native peer. create builds and configures the view, the load methods mark a load as pending
 * before handing content to WebView, and notifyLoadComplete, runJSScript and onFocusChanged report
 * back through static native methods. Touch input passes through dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent, which share the last touch point, the active pointer and
 * the scrolling flags. handleMove decides when a drag becomes a scroll, and onTouchEvent forwards
 * pointer data in screen coordinates to the native side. doSync applies batched property changes,
 * and draw clips to the border inset and strokes the border after the page content.
 */
package com.app.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.e1c.mobile.anim.AnimationSet;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

@SuppressLint("ViewConstructor")
class UIWeb extends WebView implements IView
{
    /**
     * Native peer handle; it is zero after detachNative, and onTouchEvent and onFocusChanged skip
     * their native calls while it is zero.
     */
    public long nativeHandle;
    public int backgroundColor;
    public int borderColor;
    public int borderWidth;
    public float cornerRadius;
    public float boundsX;
    public float boundsY;
    public float boundsWidth;
    public float boundsHeight;
    public float positionX;
    public float positionY;
    /**
     * Set only by doSync; while it is false, dispatchTouchEvent drops all touches and
     * isEnabledRecursive reports false.
     */
    public boolean interactive;
    /**
     * True only when the last loadUrl had a host exactly equal to "localhost"; every other load
     * method resets it.
     */
    public boolean loadedFromLocalhost;
    /**
     * Set by every load method and cleared by notifyLoadComplete; each load also resets
     * loadCommitted to false.
     */
    public boolean loading;
    public boolean loadCommitted;

    /**
     * Minimum movement in pixels, taken from ViewConfiguration, that handleMove needs before it
     * treats a drag as a scroll.
     */
    public int touchSlop;
    /**
     * Reference point for handleMove's deltas; it is set on ACTION_DOWN and moved when a drag
     * pushes against an edge that can no longer scroll.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Id of the pointer being tracked for scrolling, or -1 when no pointer is tracked.
     */
    public int activePointerId;
    /**
     * Cleared by dispatchTouchEvent before dispatching and set by onTouchEvent, so
     * dispatchTouchEvent can tell whether onTouchEvent ran for this event.
     */
    public boolean touchHandled;
    /**
     * True once handleMove sees a drag past touchSlop toward scrollable content; it is reset on
     * ACTION_DOWN in onInterceptTouchEvent, on cancel, and on up while scrolling.
     */
    public boolean scrolling;
    /**
     * One-shot flag set together with scrolling; the next onTouchEvent that forwards to native
     * clears it and sends ACTION_CANCEL in place of the real action.
     */
    public boolean dragStarted;
    public boolean scrollEnabled;
    /**
     * Controls whether draw clips to the border inset; doSync sets it from its valueAlpha
     * argument.
     */
    public boolean clipEnabled;
    /**
     * Set when the view's screen position changed during a gesture; until the next ACTION_DOWN,
     * onTouchEvent then stops passing events to WebView.
     */
    public boolean windowMoved;
    /**
     * Screen location captured on ACTION_DOWN, which onTouchEvent compares against to detect the
     * view moving under the finger.
     */
    public int[] windowLocation;
    /**
     * Animation taken off the view on detach and put back on reattach.
     */
    public Animation savedAnimationRef;

    /**
     * Shared by all instances, created on the first border color change, and given each view's own
     * width and color at every draw.
     */
    public static Paint strokePaint = null;
    public static final RectF strokeRect = new RectF();
    /**
     * Scratch arrays shared by all instances, filled by onTouchEvent with each pointer's id and
     * screen coordinates before the native call; they have room for 10 pointers.
     */
    public static final int[] pointerIds = new int[10];
    public static final float[] pointerXs = new float[10];
    public static final float[] pointerYs = new float[10];
    /**
     * The only layout params this view ever carries; setLayoutParams replaces any argument with
     * this instance.
     */
    public static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Static, so one UnsupportedOperationException from clipPath in draw switches every instance
     * to rectangular clipping and makes doSync ignore corner radius changes.
     */
    public static boolean clipPathSupported = true;

    private static native void NativeOnLoadStarting(long nativeHandle, String url);
    private static native void NativeOnLoadComplete(long nativeHandle, String url);
    private static native void NativeOnJSResult(long nativeHandle, String result);
    private static native void NativeOnFocusChanged(long nativeHandle, boolean hasFocus);

    public UIWeb(Context context)
    {
        super(context);
    }

    /**
     * Factory called from native with the peer pointer; it returns a view with JavaScript, pinch
     * zoom without on-screen controls and the wide viewport enabled, and with UIWebViewClient and
     * WebProgressClient bound to it.
     */
    @Keep
    public static IView create(final long pointer)
    {
        UIWeb view = new UIWeb(App.sActivity);
        view.activePointerId = -1;
        view.scrollEnabled = true;
        view.clipEnabled = true;
        view.windowLocation = new int[2];
        view.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.nativeHandle = pointer;
        view.setPadding(0, 0, 0, 0);
        // The background must be a GradientDrawable because setBackgroundColor, doSync and draw
        // cast getBackground() to that type; it starts fully transparent.
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setColor(0x0);
        view.setBackgroundDrawable(gradient);
        view.setEnabled(true);
        view.setClipChildren(false);
        view.setClipToPadding(false);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setVisibility(View.VISIBLE);
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);

        // Scale 0 leaves the initial zoom to WebView's default behaviour.
        view.setInitialScale(0);
        view.setWebViewClient(new UIWebViewClient(view));
        view.setWebChromeClient(new WebProgressClient(view));

        return view;
    }

    @Keep
    public static void enableDebugging()
    {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Maps a file extension to a MIME type and falls back to "text/html" when the platform map has
     * no entry or an empty one, so content with an unknown extension is loaded as HTML.
     */
    @Keep
    public static String getMimeTypeFromExtension(String extension)
    {
        String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (result == null || result.isEmpty())
        {
            result = "text/html";
        }

        return result;
    }

    @Override
    @Keep
    public void loadUrl(String url)
    {
        loadedFromLocalhost = false;
        try
        {
            Uri uri = Uri.parse(url);
            if (uri != null)
            {
                String host = uri.getHost();
                loadedFromLocalhost = host != null && host.equals("localhost");
            }
        }
        catch (Exception e)
        {
            // Empty intentionally
        }
        // Marks the load pending before WebView starts it; notifyLoadComplete clears it.
        loading = true;
        loadCommitted = false;
        super.loadUrl(url);
    }

    /**
     * contentType is treated as a file extension and resolved through getMimeTypeFromExtension;
     * the content is loaded as UTF-8 with no base URL.
     */
    @Keep
    public void loadData(String data, String contentType)
    {
        loadedFromLocalhost = false;
        loading = true;
        loadCommitted = false;
        // Scroll bars are turned off for the load call and turned on afterwards, so after this
        // method both scroll bars are enabled even though create disabled them.
        super.setVerticalScrollBarEnabled(false);
        super.setHorizontalScrollBarEnabled(false);
        super.loadDataWithBaseURL(null, data, getMimeTypeFromExtension(contentType), "utf-8", null);
        super.setVerticalScrollBarEnabled(true);
        super.setHorizontalScrollBarEnabled(true);
    }

    @Keep
    public void loadHTMLString(String data)
    {
        loadedFromLocalhost = false;
        loading = true;
        loadCommitted = false;
        super.setVerticalScrollBarEnabled(false);
        super.setHorizontalScrollBarEnabled(false);
        // Same as loadData, but always text/html and with no encoding given.
        super.loadDataWithBaseURL(null, data, "text/html", null, null);
        super.setVerticalScrollBarEnabled(true);
        super.setHorizontalScrollBarEnabled(true);
    }

    /**
     * Shared chunk buffer for loadFile: a 25000-character file is read as 10000, 10000 and 5000
     * characters, appended in order until read returns -1.
     */
    public static final char[] readBuffer = new char[10000];
    /**
     * Reads the whole file through FileReader, which uses the platform default charset, and loads
     * it with loadData. It returns false on any exception, including one thrown by loadData, after
     * closing the reader if it was opened.
     */
    @Keep
    public boolean loadFile(String fileName, String contentType)
    {
        Reader reader = null;
        try
        {
            reader = new FileReader(fileName);

            StringBuilder text = new StringBuilder();
            int amountRead;
            while ((amountRead = reader.read(readBuffer)) != -1) {
                text.append(readBuffer, 0, amountRead);
            }

            String data = text.toString();
            reader.close();
            loadData(data, contentType);
            return true;
        }
        catch (Exception e)
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ignored)
                {
                }
            }
            return false;
        }
    }

    @Keep
    public void runJSScript(String source, boolean result)
    {
        try
        {
            // With result true, WebView's callback passes the script's value string to native;
            // with false, no callback is registered and native receives nothing.
            evaluateJavascript(source, !result ? null : value -> NativeOnJSResult(nativeHandle, value));
        }
        catch (Throwable e)
        {
            // If the evaluation throws, native receives the string "false", whatever the result
            // flag was.
            NativeOnJSResult(nativeHandle, "false");
        }
    }

    @Keep
    public void enableGeolocation(boolean enable)
    {
        getSettings().setGeolocationEnabled(enable);
    }

    @Keep
    public void setSupportZoom(boolean supportZoom)
    {
        WebSettings settings = getSettings();
        settings.setSupportZoom(supportZoom);
    }

    @Keep
    public void setUserAgent(String userAgent)
    {
        WebSettings settings = getSettings();
        settings.setUserAgentString(userAgent);
    }

    @Keep
    public void setStorageEnabled(boolean enable)
    {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(enable);
        // Turning DOM storage on pairs it with cache-first loading; turning it off also disables
        // the cache.
        settings.setCacheMode(enable ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Hides the keyboard whenever the input method is active for this view; it returns true only
     * if the view also had focus, which is then cleared through App.clearViewFocus.
     */
    @Keep
    public boolean resetFocus()
    {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this))
        {
            IBinder token = getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
            if (hasFocus())
            {
                App.clearViewFocus(this);
                return true;
            }
        }
        return false;
    }
    
    public static void notifyLoadStarting(long nativeHandle, String url)
    {
        NativeOnLoadStarting(nativeHandle, url);
    }

    public final void notifyLoadComplete(String url)
    {
        // Called when a page finishes loading; it clears loading and then reports the URL to
        // native.
        loading = false;
        NativeOnLoadComplete(nativeHandle, url);
    }

    @Override
    public final long getNativeView()
    {
        return nativeHandle;
    }

    @Override
    public final void detachNative()
    {
        // Zeroing the handle first means a focus change caused by the removal reaches
        // onFocusChanged with a zero handle and makes no native call.
        nativeHandle = 0;
        removeFromParent();
    }

    @Override
    public final boolean isEnabledRecursive()
    {
        // Enabled only when interactive, visible and at least 10% opaque, and when every ancestor
        // IView up the chain is also enabled; alpha 0.05 gives false, and so does a parent that is
        // not an IView.
        if (interactive && getVisibility() == View.VISIBLE && getAlpha() >= 0.1f)
        {
            ViewParent parent = getParent();
            if (parent instanceof IView) {
                return ((IView)parent).isEnabledRecursive();
            }
        }
        return false;
    }

    @Override
    public final void setPosition(float positionX, float positionY)
    {
        // positionX and positionY are the view's center (see applyLayout); a layout is requested
        // only when a coordinate actually changes.
        final float curPositionX = this.positionX;
        final float curPositionY = this.positionY;
        
        if (curPositionX != positionX || curPositionY != positionY)
        {
            this.positionX = positionX;
            this.positionY = positionY;
            setLayoutParams(matchParentParams);
            requestLayout();
        }
    }

    @Override
    public final void setBackgroundColor(int color)
    {
        // Relies on the GradientDrawable background installed by create.
        GradientDrawable background = (GradientDrawable)getBackground();
        backgroundColor = color;
        background.setColor(color);
    }

    @Override
    public final void setBorderColor(int color)
    {
        // The shared stroke paint is created lazily here, and a redraw is requested only when the
        // color differs.
        if (borderColor != color)
        {
            if (strokePaint == null)
            {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
            }

            borderColor = color;
            invalidate();
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the view keeps its layout space.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // The argument is ignored; the shared match-parent params are set only if they are not
        // already in place.
        ViewGroup.LayoutParams savedParams = getLayoutParams();
        if (savedParams != matchParentParams)
        {
            super.setLayoutParams(matchParentParams);
        }
    }

    @Override
    public final void setBounds(float positionX, float positionY, float boundsWidth, float boundsHeight)
    {
        // Only a size change needs a new layout. The position arguments become the content scroll
        // offset, rounded to whole pixels, so (10.6, 3.4) scrolls to (11, 3).
        final float curWidth = this.boundsWidth;
        final float curHeight = this.boundsHeight;
        if (curWidth != boundsWidth || curHeight != boundsHeight)
        {
            this.boundsWidth = boundsWidth;
            this.boundsHeight = boundsHeight;
            setLayoutParams(matchParentParams);
            requestLayout();
        }
        this.boundsX = positionX;
        final int newPositionX = Math.round(positionX);
        this.boundsY = positionY;
        final int newPositionY = Math.round(positionY);
        scrollTo(newPositionX, newPositionY);
    }

    @Override
    public final void getBounds(RectF result)
    {
        // right and bottom receive the width and height, not edge coordinates: boundsX 5 with
        // width 100 gives left 5 and right 100.
        result.left = boundsX;
        result.top = boundsY;
        result.right = boundsWidth;
        result.bottom = boundsHeight;
    }

    @Override
    public final void getPivot(PointF result)
    {
        // The pivot is the same point as the position.
        result.x = positionX;
        result.y = positionY;
    }

    @Override
    public final void getPosition(PointF result)
    {
        result.x = positionX;
        result.y = positionY;
    }

    @Override
    public final void traceViews(int level)
    {
        for (int i = 0; i < level; i++)
        {
            // Skip
        }
        toString();
    }

    @Override
    public final void applyLayout()
    {
        // Lays out at the origin with the rounded size, then translates so that positionX,
        // positionY is the center: position (150, 100) with bounds 200x80 gives a translation of
        // (50, 60).
        int width = Math.round(boundsWidth);
        int height = Math.round(boundsHeight);
        layout(0, 0, width, height);
        setTranslationX(positionX - boundsWidth / 2f);
        setTranslationY(positionY - boundsHeight / 2f);
    }

    @Keep
    public void setBarMode(boolean barMode)
    {
    }

    @Override
    public final int getBackgroundColor()
    {
        return backgroundColor;
    }

    @Override
    public final int getBorderColor()
    {
        return borderColor;
    }

    /**
     * Applies only the values whose has-flag is set; arguments without a handling branch below are
     * ignored here.
     */
    @Override
    public final void doSync(boolean hasEnabled, boolean enabled, boolean hasClipEnabled, boolean valueClipEnabled,
                       boolean hasBorderWidth, int animDurationW, int borderWidth, boolean hasCornerRadius, float cornerRadius,
                       boolean hasStrokeWidth, int animDurationF, boolean hasScroll, float scrollX, float scrollY,
                       float left, float top, boolean hasWorldBounds, float right, float bottom,
                       boolean has_X, float alpha, boolean hasTranslate, float translateX, float translateY,
                       boolean hasRotation, float rotation,
                       boolean hasScale, boolean appendScale, float scaleX, float originalWidth,
                       float scaleY, float originalHeight, boolean hasBody, Object body, int[] points,
                       boolean hasScrollStep, int direction, int step, int animDurationS, int animPos, int animSec, boolean hasTextColor,
                       int textColor, int animDurationC, int pos, int animSecC, boolean hasClipOut, int clipOut,
                       boolean hasAlpha, boolean valueAlpha, boolean hasElevation, float elevation, int animDurationDB,
                       boolean hasShadow, boolean toShadow)
    {
        if (hasEnabled)
        {
            interactive = enabled;
        }
        // valueClipEnabled sets the platform enabled state, while valueAlpha sets clipEnabled and
        // forces a redraw.
        if (hasClipEnabled)
        {
            setEnabled(valueClipEnabled);
        }
        if (hasAlpha)
        {
            clipEnabled = valueAlpha;
            invalidate();
        }
        // Border width is stored at once, then AnimationSet.animateBorderColor runs with
        // animDurationW.
        if (hasBorderWidth)
        {
            this.borderWidth = borderWidth;
            AnimationSet.animateBorderColor(this, animDurationW);
        }
        // Corner radius is skipped once clip paths are known to be unsupported, and it is applied
        // to the background only when it changes.
        if (hasCornerRadius && clipPathSupported)
        {
            float curCornerRadius = this.cornerRadius;
            if (curCornerRadius != cornerRadius)
            {
                this.cornerRadius = cornerRadius;
                GradientDrawable background = (GradientDrawable)getBackground();
                background.setCornerRadius(cornerRadius);
            }
        }
        // This flag and the ones below each pass their values to the AnimationSet call shown; for
        // example, the scroll values go to animateBounds and the world bounds to animatePosition.
        if (hasStrokeWidth)
        {
            AnimationSet.animateBackgroundColor(this, animDurationF);
        }
        if (hasScroll)
        {
            AnimationSet.animateBounds(this, scrollX, scrollY, left, top);
        }
        if (hasWorldBounds)
        {
            AnimationSet.animatePosition(this, right, bottom);
        }
        if (has_X)
        {
            AnimationSet.animateAlpha(this, alpha);
        }
        if (hasTranslate)
        {
            AnimationSet.animateScale(this, translateX, translateY);
        }
        if (hasRotation)
        {
            AnimationSet.animateRotation(this, rotation);
        }
        // After the calls above, an animation that has not started is started, and a started one
        // whose activeFlags low byte is zero is cleared; the cast assumes the view's animation is
        // an AnimationSet.
        Animation animation = getAnimation();
        if (animation != null)
        {
            if (animation.hasStarted())
            {
                if ((((AnimationSet)animation).activeFlags & 0xff) == 0)
                {
                    clearAnimation();
                }
            }
            else
            {
                startAnimation(animation);
            }
        }
    }

    @Override
    public final void doSyncChildren(IView[] indices)
    {
        // Empty intentionally
    }

    /**
     * Does nothing unless scrolling is enabled, and runs scroll detection only with a tracked
     * pointer and no scroll under way. On each scrollable axis, a move toward content that can
     * still scroll sets scrolling and dragStarted once it exceeds touchSlop, while a move against
     * an edge already reached moves the reference point instead. Example: touchSlop 16, lastTouchY
     * 100, y 120 and vertical offset 50 give dy 20 > 16, so scrolling starts; with offset 0, the
     * same move only sets lastTouchY to 120.
     */
    public final void handleMove(MotionEvent event)
    {
        int touchSlop = this.touchSlop;
        if (scrollEnabled)
        {
            if (activePointerId != -1 && !scrolling)
            {
                int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // Range is the total content size minus the visible extent; 0 or less means the
                // axis cannot scroll and is skipped.
                final int horizontalScrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
                final int verticalScrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
                if (verticalScrollRange > 0)
                {
                    int verticalScroll = computeVerticalScrollOffset();
                    int dy = (int)(y - lastTouchY);
                    if (dy != 0)
                    {
                        if ((dy > 0 && verticalScroll > 0) || (dy < 0 && verticalScroll < verticalScrollRange - 1))
                        {
                            if (Math.abs(dy) > touchSlop)
                            {
                                dragStarted = true;
                                scrolling = true;
                            }
                        }
                        else
                        {
                            lastTouchY = y;
                        }
                    }
                }

                if (horizontalScrollRange > 0)
                {
                    int horizontalScroll = computeHorizontalScrollOffset();
                    int dx = (int)(x - lastTouchX);
                    if (dx != 0)
                    {
                        if ((dx > 0 && horizontalScroll > 0) || (dx < 0 && horizontalScroll < horizontalScrollRange - 1))
                        {
                            if (Math.abs(dx) > touchSlop)
                            {
                                dragStarted = true;
                                scrolling = true;
                            }
                        }
                        else
                        {
                            lastTouchX = x;
                        }
                    }
                }
            }
            // Once scrolling, parents are told not to intercept, so the rest of the gesture stays
            // with this view.
            if (scrolling)
            {
                ViewParent parent = getParent();
                if (parent != null)
                {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }

    public final void handlePointerUp(MotionEvent event)
    {
        final int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(actionIndex);
        if (pointerId == activePointerId)
        {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            // The replacement is index 1 when the lifted pointer was at index 0, and index 0
            // otherwise; lifting index 2 of three pointers hands tracking to index 0, whose
            // position becomes the new reference point.
            lastTouchX = event.getX(newPointerIndex);
            lastTouchY = event.getY(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // super runs first and its result is returned unchanged; releasing Back also hides the
        // keyboard and clears focus through resetFocus.
        boolean result = super.onKeyPreIme(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            resetFocus();
        }
        return result;
    }

    @Override
    public final void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        // Focus changes after detachNative make no native call.
        long nativeHandle = this.nativeHandle;
        if (nativeHandle != 0) {
            NativeOnFocusChanged(nativeHandle, hasFocus);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        if (interactive && getVisibility() == View.VISIBLE)
        {
            // A copy is taken before the super dispatch so it can be replayed to onTouchEvent
            // below; it is recycled afterwards.
            MotionEvent nativeEvent = MotionEvent.obtain(event);
            int actionMasked = event.getActionMasked();
            touchHandled = false;
            boolean res = super.dispatchTouchEvent(event);
            // If a scroll is under way and onTouchEvent was not reached during dispatch, UP and
            // MOVE are replayed to it directly, so scroll tracking and native forwarding still see
            // them.
            if (!touchHandled && scrolling && scrollEnabled && (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_MOVE))
            {
                res = onTouchEvent(nativeEvent);
            }
            nativeEvent.recycle();
            return res;
        }
        else
        {
            // When the view is not interactive or not visible, the event is not dispatched and is
            // reported as unhandled.
            return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
        boolean wasDragging = scrolling;
        int action = event.getActionMasked();
        // While a scroll is in progress, moves skip the tracking below and go straight to WebView.
        if (action == MotionEvent.ACTION_MOVE && wasDragging)
        {
            return super.onInterceptTouchEvent(event);
        }

        switch (action)
        {
            // A new gesture resets the scroll state, records the start point and pointer, and
            // captures the screen location that onTouchEvent compares against.
            case MotionEvent.ACTION_DOWN:
            {
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
                scrolling = false;
                windowMoved = false;
                getLocationOnScreen(windowLocation);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // Empty intentionally
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            {
                scrolling = false;
                activePointerId = -1;
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            {
                handlePointerUp(event);
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            {
                handleMove(event);
            }
            break;
        }

        // Intercepts when WebView would, or for the UP that ends a drag that was scrolling before
        // this event.
        return super.onInterceptTouchEvent(event) || (wasDragging && action == MotionEvent.ACTION_UP);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        int[] windowLocation = this.windowLocation;
        int pointerCount = event.getPointerCount();

        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();
        // The difference between raw and local coordinates, added to each pointer below so that
        // native receives screen coordinates.
        final float xOffset = event.getRawX() - event.getX();
        final float yOffset = event.getRawY() - event.getY();

        // Tells dispatchTouchEvent that this method ran for the current event.
        touchHandled = true;

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
                windowMoved = false;
                getLocationOnScreen(windowLocation);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // Empty intentionally
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // Up or cancel clears tracking only if a scroll was in progress.
                if (scrolling)
                {
                    scrolling = false;
                    activePointerId = -1;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            {
                handlePointerUp(event);
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                handleMove(event);
            }
            break;
        }

        // Native receives the event unless a scroll owns the gesture; the event that first starts
        // a scroll is still sent, but as ACTION_CANCEL, so native drops the touch from then on.
        if (nativeHandle != 0 && (!scrolling || !scrollEnabled || dragStarted))
        {
            int actionToSend = action;
            final int[] pointerIds = UIWeb.pointerIds;
            final float[] pointerXs = UIWeb.pointerXs;
            final float[] pointerYs = UIWeb.pointerYs;
            for (int i = 0; i < pointerCount; i++)
            {
                pointerIds[i] = event.getPointerId(i);
                pointerXs[i] = event.getX(i) + xOffset;
                pointerYs[i] = event.getY(i) + yOffset;
            }

            if (dragStarted)
            {
                dragStarted = false;
                actionToSend = MotionEvent.ACTION_CANCEL;
            }

            // The acting pointer is pointerIds[actionIndex], and all pointerCount entries are
            // sent.
            UIView.NativeOnTouchEvent(nativeHandle, actionToSend, event.getEventTime(), pointerIds[actionIndex],
                    pointerCount, pointerIds, pointerXs, pointerYs, true);
        }

        // If the screen location matches the one captured on ACTION_DOWN, the event goes to
        // WebView and its result is returned; any exception in this step ends in a false return.
        if (!windowMoved)
        {
            int[] newWindowLocation = new int[2];
            getLocationOnScreen(newWindowLocation);
            try
            {
                if (windowLocation[0] != newWindowLocation[0] || windowLocation[1] != newWindowLocation[1])
                {
                    // The view moved on screen during the gesture: cancel the web view's own handling
                    scrolling = false;
                    activePointerId = -1;
                    windowMoved = true;
                    event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    super.onTouchEvent(event);
                    event.recycle();
                }
                else
                {
                    return super.onTouchEvent(event);
                }
            }
            catch (Throwable e)
            {
            }
        }

        return false;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Restores the animation saved by onDetachedFromWindow.
        Animation savedAnimation = savedAnimationRef;
        if (savedAnimation != null)
        {
            setAnimation(savedAnimation);
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // The animation is saved and cancelled before detaching, so onAttachedToWindow can
        // reinstall it.
        Animation animation = getAnimation();
        savedAnimationRef = animation;
        if (animation != null)
        {
            animation.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void draw(Canvas canvas)
    {
        // saveCount stays 0 unless a border will be stroked; in that case the clip is saved so it
        // can be removed before the stroke.
        int saveCount = 0;
        if (clipEnabled)
        {
            // Canvas coordinates include the scroll offset, so the clip is shifted by scrollX and
            // scrollY and inset by half the border: width 200, border 4 and scroll 0 give a
            // horizontal clip from 2 to 198.
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int borderWidth = this.borderWidth;
            float strokeWidthHalf = borderWidth / 2f;
            float strokeWidthOffsetLeft = scrollX + strokeWidthHalf;
            float strokeWidthOffsetTop = scrollY + strokeWidthHalf;
            if (borderWidth > 0 && Color.alpha(borderColor) != 0)
            {
                saveCount = canvas.save();
            }
            if (cornerRadius > 0)
            {
                try
                {
                    Path path = Utils.createRoundRectPath(strokeWidthOffsetLeft, strokeWidthOffsetTop, getWidth() - strokeWidthHalf + scrollX, getHeight() - strokeWidthHalf + scrollY, cornerRadius);
                    canvas.clipPath(path);
                }
                catch (UnsupportedOperationException e)
                {
                    // When clip paths are unsupported, this view loses its corner radius, the
                    // static flag switches all views to rectangles, and the same inset rectangle
                    // is used as the clip.
                    if (clipPathSupported && cornerRadius != 0)
                    {
                        cornerRadius = 0;
                        GradientDrawable background = (GradientDrawable)getBackground();
                        background.setCornerRadius(0f);
                    }
                    clipPathSupported = false;
                    canvas.clipRect(strokeWidthOffsetLeft, strokeWidthOffsetTop, getWidth() - strokeWidthHalf + scrollX, getHeight() - strokeWidthHalf + scrollY);
                }
            }
            else
            {
                canvas.clipRect(strokeWidthOffsetLeft, strokeWidthOffsetTop, getWidth() - strokeWidthHalf + scrollX, getHeight() - strokeWidthHalf + scrollY);
            }
        }

        //noinspection CallToSuperDraw
        super.draw(canvas);

        // The border is stroked after the page and outside the clip, centered on the inset
        // rectangle so its full width stays inside the view; it is rounded when cornerRadius is
        // positive.
        if (borderWidth > 0 && Color.alpha(borderColor) != 0)
        {
            if (clipEnabled)
            {
                canvas.restoreToCount(saveCount);
            }
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(borderColor);
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            float strokeWidthHalf = borderWidth / 2f;
            float right = getWidth() + scrollX - strokeWidthHalf;
            float bottom = getHeight() + scrollY - strokeWidthHalf;
            RectF rect = strokeRect;
            rect.set(scrollX + strokeWidthHalf, scrollY + strokeWidthHalf, right, bottom);
            if (cornerRadius > 0)
            {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
            }
            else
            {
                canvas.drawRect(rect, strokePaint);
            }
        }
    }

    @Override
    public final void removeFromParent()
    {
        // Assumes any parent is a ViewGroup.
        ViewParent parent = getParent();
        if (parent != null)
        {
            ((ViewGroup)parent).removeView(this);
        }
    }
}

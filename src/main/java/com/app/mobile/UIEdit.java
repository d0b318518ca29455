/*
 * A text field whose content and behaviour are driven from native code through the handle stored
 * in nativeView. Native code pushes geometry, styling, animations and text through create,
 * setBounds, doSync, doEditSync and setText. The view reports back filtering decisions, key and
 * editor actions, focus changes, touch pointers and, from run, a snapshot of scroll, selection and
 * line metrics. Edits made in code are wrapped in a filter lock: the counter is decremented, and
 * on reaching zero the filters and text watcher are detached; afterwards lockFilters restores
 * them. Updates go through one shared main-thread handler, where removing and re-posting this
 * Runnable collapses bursts of changes into one report. Touch handling tracks drags and flings
 * itself and cancels the gesture when the view moves on screen.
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
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Implements InputFilter so it can sit in savedFilters behind the length filter, and Runnable so
 * the shared handler can queue this view itself as its update task.
 */
@SuppressLint("AppCompatCustomView")
public class UIEdit extends EditText implements IView, InputFilter, Runnable,
       TextView.OnEditorActionListener
{
    /**
     * Installed in place of the real filters while text is changed in code, so neither the length
     * limit nor the native filter can reject it.
     */
    public static final InputFilter[] noFilters = new InputFilter[0];

    /**
     * Native key handler; its boolean result is dropped by keyPressed.
     */
    private static native boolean NativeOnKeyPressed(long view, int action, int keyCode, int metaState);

    /**
     * Native decision on an insertion; filter accepts the change when this returns true and
     * rejects it otherwise.
     */
    private static native boolean NativeOnFilter(long view, String text, int dstart, int dend);

    public final MaxLengthInputFilter maxLengthFilter = new MaxLengthInputFilter(this);
    /**
     * Array order matters: the length filter trims the insertion first, then this view's filter
     * passes what is left to native code. When the lock releases, the current filters are copied
     * back in here, so a filter set elsewhere is kept across lock cycles.
     */
    public InputFilter[] savedFilters = new InputFilter[] { maxLengthFilter, this };
    public final UIEditTextWatcher textWatcher = new UIEditTextWatcher(this);
    /**
     * Direction and rectangle of a focus request held back by requestFocus until getFocus uses and
     * resets them.
     */
    public int focusDirection = View.FOCUS_DOWN;
    public Rect focusRect;
    // filters and the text watcher are active while this counter is above zero
    public int filterLockCount = 0;
    /**
     * Zero once detachNative runs; onFocusChanged and the native forwarding in onTouchEvent check
     * it before calling native code.
     */
    public long nativeView;
    /**
     * Shared by every instance and created lazily by setBorderColor; draw sets width and colour on
     * it before each use, so one instance's values never leak into another's border.
     */
    public static Paint borderPaint;
    /**
     * Shared flag, cleared the first time a canvas throws on path clipping; after that
     * setCornerRadius ignores every instance's radius changes.
     */
    public static boolean roundClipSupported = true;
    public boolean clipToRound;
    public int borderWidth;
    public int borderColor;
    public int backgroundColor;
    public boolean noSuggestions;
    /**
     * Codes read by the input-type switch in doEditSync: 2 URI, 3 email, 4 phone, 5 signed number,
     * anything else long text.
     */
    public int inputKind = 0;
    /**
     * Capitalisation code: 1 words, 2 sentences, 3 characters, other values none.
     */
    public int autoCapMode = 0;
    public int autofillHintIndex = 0;
    public boolean passwordMode = false;
    /**
     * Starts at 2, which maps to the auto-correct flag; 1 maps to no suggestions.
     */
    public int autoCompleteMode = 2;
    /**
     * One handler for all instances; removeCallbacks(this) removes only this view's queued run,
     * not other views'.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Text queued by setText(String, int, int); run applies it and sets it back to null.
     */
    public String pendingText;
    public int pendingSelectionStart;
    public int pendingSelectionEnd;

    /**
     * Only called by layout inflation in create, which does the rest of the setup.
     */
    public UIEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public static void actionItemClicked(int itemId, long view)
    {
        NativeActionItemClicked(view, itemId);
    }

    public static int[] contextMenuItemsId(long view)
    {
        return NativeGetContextMenuItemsID(view);
    }

    public static String[] contextMenuItemsText(long view)
    {
        return NativeGetContextMenuItemsText(view);
    }

    /**
     * Forwards a key event to native code and ignores whether native code handled it.
     */
    public static void keyPressed(long view, int action, int keyCode,
                                  int metaState)
    {
        NativeOnKeyPressed(view, action, keyCode, metaState);
    }

    public static void textChanged(long view, String text, int start, int before)
    {
        NativeOnTextChanged(view, text, start, before);
    }

    /**
     * Cached on the first create and reused for every later field.
     */
    public static LayoutInflater inflater;

    /**
     * Factory called from native code, which is why it stays kept under its name. It inflates the
     * field and gives it a transparent rounded-rectangle background and zero padding. It sets up
     * touch slop, a Scroller and a fling tracker filled from the system view configuration. It
     * then binds the native handle and takes the first filter lock.
     */
    @SuppressLint("InflateParams")
    @Keep
    private static IView create(long view)
    {
        if (inflater == null) {
            inflater = (LayoutInflater) App.sActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with no parent, so the caller must attach the view before it is shown.
        UIEdit v = (UIEdit) inflater.inflate(akcl.dev.grm.R.layout.uiedit, null);

        // A GradientDrawable background is required: setBackgroundColor and setCornerRadius cast
        // getBackground() to this type.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.TRANSPARENT);
        v.setBackgroundDrawable(gd);

        v.setPadding(0, 0, 0, 0);
        v.setLineSpacing(0, 1.0f);

        Context context = v.getContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        v.touchSlop = vc.getScaledTouchSlop();
        v.scroller = new Scroller(context);

        FlingTracker tracker = new FlingTracker();
        // The tracker keeps the minimum fling velocity in pendingIndex and the maximum in
        // pendingCount; ACTION_UP in onTouchEvent reads them in that sense.
        tracker.pendingIndex = vc.getScaledMinimumFlingVelocity();
        tracker.pendingCount = vc.getScaledMaximumFlingVelocity();
        v.velocityTracker = tracker;
        v.setVerticalScrollBarEnabled(false);
        v.setVerticalFadingEdgeEnabled(false);
        // Matches the single-line default; doEditSync switches the fading edge when the multiline
        // state changes.
        v.setHorizontalFadingEdgeEnabled(true);
        v.setOnEditorActionListener(v);

        // The handle is stored before lockFilters, so the native filter already has a valid view
        // when the filters are installed.
        v.nativeView = view;
        // The counter goes from 0 to 1 here, which installs savedFilters and the text watcher.
        v.lockFilters();
        return v;
    }

    /**
     * The position is the centre of the field; applyLayout turns it into a translation by
     * subtracting half the width and height.
     */
    @Override
    public final void getPosition(PointF result)
    {
        result.x = positionX;
        result.y = positionY;
    }

    /**
     * Gives back the same centre coordinates as getPosition.
     */
    @Override
    public final void getPivot(PointF result)
    {
        result.x = positionX;
        result.y = positionY;
    }

    @Override
    public final void getBounds(RectF bounds)
    {
        bounds.left = boundsLeft;
        bounds.top = boundsTop;
        bounds.right = boundsRight;
        bounds.bottom = boundsBottom;
    }

    @Override
    public long getNativeView()
    {
        return nativeView;
    }

    /**
     * Queues text and selection for run instead of applying them at once. Removing before posting
     * means several calls before the handler runs give a single run that applies only the last
     * text and selection.
     */
    @Keep
    public void setText(String text, int offsetStart, int offsetEnd) {
      pendingText = text;
      pendingSelectionStart = offsetStart;
      pendingSelectionEnd = offsetEnd;
      mainHandler.removeCallbacks(this);
      mainHandler.post(this);
    }

    @Override
    public final void setPosition(float x, float y)
    {
        // Relayout is requested only on a real change, because each layout pass ends in a posted
        // update to native code.
        if (positionX != x || positionY != y) {
            positionX = x;
            positionY = y;
            requestLayout();
        }
    }

    public float boundsLeft, boundsTop, boundsRight, boundsBottom, positionX, positionY;

    /**
     * Right and bottom act as width and height, while left and top act as scroll offsets. A change
     * to the size alone triggers relayout; the offsets are applied on every call through
     * super.scrollTo, which skips this class's scrollTo override. Example: left 10.4 and top 20.6
     * scroll to 10 and 21.
     */
    @Override
    public final void setBounds(float left, float top, float right, float bottom)
    {
        if (boundsRight != right || boundsBottom != bottom) {
            boundsRight = right;
            boundsBottom = bottom;
            requestLayout();
        }
        boundsLeft = left;
        boundsTop = top;
        super.scrollTo(Math.round(left), Math.round(top));
    }

    @Override
    public final void detachNative()
    {
        // The handle is cleared before removal, so the focus loss caused by hideSoftInput during
        // removal does not reach native code.
        nativeView = 0;
        removeFromParent();
    }

    /**
     * interactive starts false, so dispatchTouchEvent drops every touch until doSync turns it on.
     */
    public boolean interactive, scrollEnabled = true;

    /**
     * True only if this field is interactive, visible and at least 10% opaque, and the IView
     * parent chain also says so; a parent that is not an IView makes it false.
     */
    @Override
    public final boolean isEnabledRecursive()
    {
        if (interactive && getVisibility() == View.VISIBLE && getAlpha() >= 0.1f) {
            ViewParent parent = getParent();
            return parent instanceof IView ? ((IView) parent).isEnabledRecursive() : false;
        }
        return false;
    }

    @Override
    public final void traceViews(int depth)
    {
        String add = "";
        for (int i = 0; i < depth; i++) {
            add = add + "|";
        }
        toString();
        Long.toHexString(nativeView);
        getVisibility();
        getLeft();
        getTop();
        getRight();
        getBottom();
    }

    /**
     * Measures the field at exactly the rounded bounds size, lays it out at the origin and moves
     * it with translation so that the position becomes its centre. Example: width 200 and
     * positionX 150 give translationX 50. layout() has just cleared the layout request, so the
     * postUpdate here is not skipped.
     */
    @Override
    public final void applyLayout()
    {
        int width = Math.round(boundsRight), height = Math.round(boundsBottom);
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        layout(0, 0, width, height);

        setTranslationX(positionX - (boundsRight / 2));
        setTranslationY(positionY - (boundsBottom / 2));

        postUpdate();
    }

    /**
     * The field has no children, so there is nothing to sync.
     */
    @Override
    public final void doSyncChildren(IView[] array)
    {
    }

    /**
     * Cancels any queued update and hides the keyboard before leaving the parent; the parent is
     * assumed to be a ViewGroup.
     */
    @Override
    public final void removeFromParent()
    {
        mainHandler.removeCallbacks(this);
        hideSoftInput();
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // INVISIBLE keeps the field's space in layout; dispatchTouchEvent and isEnabledRecursive
        // both need VISIBLE.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Keeps the animation cancelled at detach so that onAttachedToWindow can set it again after
     * the view is re-attached.
     */
    public Animation savedAnimation;

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Animation animation = savedAnimation;
        if (animation != null) {
            setAnimation(animation);
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        Animation animation = getAnimation();
        savedAnimation = animation;
        if (animation != null) {
            animation.cancel();
        }
        hideSoftInput();
        super.onDetachedFromWindow();
    }

    /**
     * Hides the keyboard when it is serving this view, then returns true only if the view had
     * focus and App.clearViewFocus reports success; onKeyPreIme uses this result to decide whether
     * the key was consumed.
     */
    public final boolean hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }
        return hasFocus() && App.clearViewFocus(this);
    }

    /**
     * Focus is granted at once only when the view is already focused, and the keyboard is shown
     * then. Any other request is stored and refused, so focus comes only when native code makes
     * the field editable and doEditSync calls getFocus.
     */
    @Override
    public final boolean requestFocus(int direction, Rect previouslyFocusedRect)
    {
        if (isFocused()) {
            boolean focused = super.requestFocus(direction, previouslyFocusedRect);
            showSoftInput(focused);
            return focused;
        }

        focusDirection = direction;
        focusRect = previouslyFocusedRect;
        return false;
    }

    /**
     * Replays the stored focus request, then resets it to FOCUS_DOWN with no rectangle so an old
     * request is not used twice; the keyboard is shown only if focus was granted.
     */
    public boolean getFocus()
    {
        boolean result = super.requestFocus(focusDirection, focusRect);
        focusDirection = View.FOCUS_DOWN;
        focusRect = null;
        showSoftInput(result);
        return result;
    }

    private static native void NativeOnFocusChanged(long queueRef, boolean isInFocus);

    /**
     * On focus loss the keyboard is hidden if it serves this view. The cursor follows focus and
     * native code is told only while a handle is bound.
     */
    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.isActive(this)) {
                    imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                }
            }
        }

        if (nativeView != 0) {
            setCursorVisible(focused);
            NativeOnFocusChanged(nativeView, focused);
        }
    }

    /**
     * Shows the keyboard only when the focus request succeeded. viewClicked is looked up by
     * reflection because it is not public API; any failure there is swallowed and showSoftInput is
     * still called.
     */
    public final void showSoftInput(boolean result)
    {
        if (result) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                try {
                    InputMethodManager.class.getMethod("viewClicked", View.class)
                        .invoke(imm, this);
                } catch (Throwable e) {
                }
                imm.showSoftInput(this, 0);
            }
        }
    }

    /**
     * Native sync entry for shared view properties. Each has-flag guards one group of values, and
     * each animation group hands its values to an AnimationSet helper that attaches an animation
     * to this view. After all groups run, an animation that has not started is started, and one
     * whose activeFlags low byte is zero is removed. Any animation found on the view at that point
     * is treated as an AnimationSet.
     */
    @Override
    public final void doSync(boolean hasInteractive, boolean interactive, boolean hasEnabled,
                       boolean enabled, boolean hasBorderWidth, int borderWidthDuration, int borderWidth,
                       boolean hasCornerRadius, float cornerRadius, boolean hasRotationAnimation,
                       int rotationDuration, boolean hasPositionAnimation, float positionAnimationDestX,
                       float positionAnimationDestY, float positionAnimationDuration, float positionAnimationReserved,
                       boolean hasScaleAnimation, float scaleAnimationDestX, float scaleAnimationDestY,
                       boolean hasFlipAnimation, float flipAnimationDestX, boolean hasShakeAnimation,
                       float shakeAnimationRepetition, float shakeAnimationDuration, boolean hasFadeAnimation,
                       float fadeAnimationDestAlpha, boolean hasMergeAnimation,
                       boolean preserveAnimationRepetition,
                       float mergeAnimationAmount, float mergeAnimationPivotX,
                       float mergeAnimationPivotY, float mergeAnimationReserved, boolean hasSyncText,
                       Object text, int[] animationMetadata, boolean hasSelection,
                       int selectionBegin, int selectionEnd, int maxLength, int inputType, int keyboardType,
                       boolean hasSecureInput, int autoCapitalization, int autofillHints, int autoCompletionModes,
                       int spellCheckModes, boolean hasRoundCornerModes, int roundCornerModes,
                       boolean hasClipToRound, boolean clipToRound,
                       boolean tallEnabled, float scale, int referenceDensity,
                       boolean hasScrollEnabledState, boolean scrollEnabled)
    {
        if (hasInteractive) {
            this.interactive = interactive;
        }
        if (hasEnabled) {
            setEnabled(enabled);
        }
        // Clipping is applied in draw, so the flag change needs a redraw.
        if (hasClipToRound) {
            this.clipToRound = clipToRound;
            invalidate();
        }
        if (hasBorderWidth) {
            this.borderWidth = borderWidth;
            AnimationSet.animateBorderColor(this, borderWidthDuration);
        }
        if (hasCornerRadius) {
            setCornerRadius(cornerRadius);
        }
        if (hasRotationAnimation) {
            AnimationSet.animateBackgroundColor(this, rotationDuration);
        }
        if (hasPositionAnimation) {
            AnimationSet.animateBounds(this, positionAnimationDestX, positionAnimationDestY,
                           positionAnimationDuration, positionAnimationReserved);
        }
        if (hasScaleAnimation) {
            AnimationSet.animatePosition(this, scaleAnimationDestX, scaleAnimationDestY);
        }
        if (hasFlipAnimation) {
            AnimationSet.animateAlpha(this, flipAnimationDestX);
        }
        if (hasShakeAnimation) {
            AnimationSet.animateScale(this, shakeAnimationRepetition, shakeAnimationDuration);
        }
        if (hasFadeAnimation) {
            AnimationSet.animateRotation(this, fadeAnimationDestAlpha);
        }

        Animation anim = getAnimation();
        if (anim != null) {
            if (!anim.hasStarted()) {
                startAnimation(anim);
            }
            else if ((((AnimationSet) anim).activeFlags & 0xff) == 0) {
                clearAnimation();
            }
        }
    }

    /**
     * Ignores the call when the radius is unchanged or when rounded clipping has been found
     * unsupported. Because draw calls this before clearing roundClipSupported, that fallback still
     * resets the radius to 0.
     */
    public void setCornerRadius(float cornerRadius)
    {
        if (roundClipSupported && this.cornerRadius != cornerRadius) {
            GradientDrawable gd = (GradientDrawable) getBackground();
            this.cornerRadius = cornerRadius;
            gd.setCornerRadius(cornerRadius);
        }
    }

    /**
     * Locks nest: only the 0-to-1 change installs savedFilters and the watcher, and further calls
     * just add to the count that doEditSync and applyPendingText take away from.
     */
    public final void lockFilters()
    {
        if (filterLockCount++ == 0) {
            setFilters(savedFilters);
            addTextChangedListener(textWatcher);
        }
    }

    private static native void NativeOnTextChanged(long view, String text, int start, int before);

    /**
     * Native sync entry for text properties. It first releases one filter lock; if that reaches
     * zero, the current filters are saved and removed and the watcher detached, so text, selection
     * and length changes made here are neither filtered nor reported as typing. It locks again at
     * the end. For the int arguments -1 means leave unchanged; for text, placeholder and typeface,
     * null does.
     */
    @Keep
    public void doEditSync(boolean hasTextColor, int textColor, String text, Typeface typeface, float textSize,
                           boolean hasTextAlignment, int textAlignment, boolean hasSelection,
                           int selectionBegin, int selectionEnd, boolean hasMaxLength,
                           int maxLength, boolean hasEditable, boolean editable, boolean hasMultiline, boolean multiline,
                           boolean hasPasswordMode, boolean passwordMode, String placeHolder,
                           boolean hasScrollEnabledState, boolean scrollEnabled, boolean hasNoSuggestions,
                           boolean noSuggestions, int autoCapitalization, int autofillHints, int autoCompletionModes,
                           int spellCheckModes, int keyboardType, int keyboardReturnKey)
    {
        if (--filterLockCount == 0) {
            savedFilters = getFilters();
            setFilters(noFilters);
            removeTextChangedListener(textWatcher);
        }
        if (hasTextColor) {
            setTextColor(textColor);
        }
        // The text size is applied only together with a typeface, and it is taken in raw pixels.
        if (typeface != null) {
            setTypeface(typeface);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (hasTextAlignment) {
            setGravityInternal(textAlignment);
        }
        // Return key codes follow setReturnKeyAction; -1 leaves the IME action as it is.
        if (keyboardReturnKey != -1) {
            setReturnKeyAction(keyboardReturnKey);
        }

        // Several stored settings feed one input type, so it is rebuilt once after all of them are
        // read and only if any of them changed.
        boolean needUpdateInputType = false;

        if (hasNoSuggestions) {
            this.noSuggestions = noSuggestions;
            needUpdateInputType = true;
        }

        if (keyboardType != -1) {
            this.inputKind = keyboardType;
            needUpdateInputType = true;
        }

        if (autoCapitalization != -1) {
            this.autoCapMode = autoCapitalization;
            needUpdateInputType = true;
        }

        // setAutofillHints exists only from API 26, so older devices skip the hint entirely.
        if (autofillHints != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAutofillHint(autofillHints);
        }

        if (hasPasswordMode) {
            this.passwordMode = passwordMode;
            needUpdateInputType = true;
        }

        if (autoCompletionModes != -1) {
            this.autoCompleteMode = autoCompletionModes;
            needUpdateInputType = true;
        }

        // A single-line field fades its horizontal edge and selects all on focus; a multiline one
        // does neither.
        if (hasMultiline) {
            this.multiline = multiline;
            boolean singleLine = !multiline;
            setHorizontalFadingEdgeEnabled(singleLine);
            setSelectAllOnFocus(singleLine);
            needUpdateInputType = true;
        }

        if (needUpdateInputType) {
            int currentInputType = getInputType();

            int type;
            int variation;
            int flags = 0;

            switch (this.inputKind) {
                case 2:
                    type = InputType.TYPE_CLASS_TEXT;
                    variation = InputType.TYPE_TEXT_VARIATION_URI;
                    break;
                case 3:
                    type = InputType.TYPE_CLASS_TEXT;
                    variation = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case 4:
                    type = InputType.TYPE_CLASS_PHONE;
                    variation = 0;
                    break;
                case 5:
                    type = InputType.TYPE_CLASS_NUMBER;
                    variation = 0;
                    flags = InputType.TYPE_NUMBER_FLAG_SIGNED;
                    break;
                default:
                    type = InputType.TYPE_CLASS_TEXT;
                    variation = InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE;
                    break;
            }

            // Capitalisation flags only make sense for the text class, so phone and number
            // keyboards get none.
            boolean canCap = (type == InputType.TYPE_CLASS_TEXT);

            if (canCap) {
                switch (this.autoCapMode) {
                    case 1:
                        flags = flags | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                        break;
                    case 2:
                        flags = flags | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                        break;
                    case 3:
                        flags = flags | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                        break;
                }
            }

            if (this.multiline) {
                flags = flags | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }

            // For a password, text gets the password variation and numbers the number-password
            // variation, while phone keeps variation 0. Suggestion and auto-correct flags are
            // applied only when the field is not a password.
            if (this.passwordMode) {
                if (type == InputType.TYPE_CLASS_TEXT) {
                    variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else if (type == InputType.TYPE_CLASS_NUMBER) {
                    variation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                }
            } else {
                if (type == InputType.TYPE_CLASS_TEXT) {
                    if (this.noSuggestions || (this.autoCompleteMode == 1)) {
                        flags = flags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    } else if (this.autoCompleteMode == 2) {
                        flags = flags | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                    }
                }
            }

            // Example: inputKind 3, autoCapMode 2, single line, no password, autoCompleteMode 2
            // gives TYPE_CLASS_TEXT with the email variation, CAP_SENTENCES and AUTO_CORRECT.
            // setInputType runs only when the result differs from the current type.
            int newInputType = type | flags | variation;
            if (newInputType != currentInputType) {
                setInputType(newInputType);
            }
        }

        // Scroll enabling is stored only for multiline fields; for a single line the value passed
        // is ignored.
        if (hasScrollEnabledState && this.multiline) {
            this.scrollEnabled = scrollEnabled;
        }
        // The vertical scrollbar and fading edge appear only when the field is multiline and
        // scrolling is enabled.
        if (hasMultiline || hasScrollEnabledState) {
            setVerticalScrollBarEnabled(this.scrollEnabled && this.multiline);

            boolean scrollsVertically = this.scrollEnabled && this.multiline;
            setVerticalFadingEdgeEnabled(scrollsVertically);
        }
        if (hasMaxLength) {
            setMaxLength(maxLength);
        }
        // Replaces the text right away; the filters and watcher are detached at this point, so
        // native code gets no filter or watcher callbacks for it.
        if (text != null) {
            setText(text);
        }
        if (placeHolder != null) {
            // An empty placeholder removes the hint, while null leaves the current hint in place.
            if (placeHolder.length() > 0) {
                setHint(placeHolder);
                setHintTextColor(0xFFC8C8C8);
            } else {
                setHint(null);
            }
        }
        // An out-of-range selection throws; the stack trace is printed and the rest of the sync
        // still runs.
        if (hasSelection) {
            try {
                setSelection(selectionBegin, selectionEnd);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Making the field editable replays the stored focus request and shows the keyboard;
        // making it read-only hides the keyboard and clears focus.
        if (hasEditable) {
            if (editable) {
                getFocus();
            }
            else {
                hideSoftInput();
            }
        }
        lockFilters();
    }

    /**
     * Negative lengths are clamped, so -5 is stored as 0.
     */
    public void setMaxLength(int maxLength)
    {
        maxLengthFilter.maxLength = Math.max(maxLength, 0);
    }

    /**
     * Every text change queues a native update so the new selection and layout metrics get
     * reported.
     */
    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
        postUpdate();
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);
        postUpdate();
    }

    /**
     * Each insertion is sent to native code with the range it replaces. Returning null keeps the
     * source unchanged and an empty string drops it. Example: typing "a" with the caret at 3 sends
     * "a" with dstart and dend both 3.
     */
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend)
    {
        if (NativeOnFilter(nativeView, TextUtils.substring(source, start, end), dstart, dend)) {
            return null; // OK
        }
        return "";
    }

    /**
     * Relayout is requested only when the gravity really changes.
     */
    public void setGravityInternal(int gravity)
    {
        if (super.getGravity() != gravity) {
            super.setGravity(gravity);
            requestLayout();
        }
    }

    /**
     * Only the action bits of the IME options are replaced; the other option flags are kept. Codes
     * 3 and 7 both give NEXT, and any code not listed gives UNSPECIFIED.
     */
    public void setReturnKeyAction(int action) {

        int val = getImeOptions();

        switch (action) {
            case 1: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_GO; break;
            case 3: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_NEXT; break;
            case 4: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_SEARCH; break;
            case 5: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_SEND; break;
            case 6: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE; break;
            case 7: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_NEXT; break;
            default: val = (val & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_UNSPECIFIED;
        }

        setImeOptions(val);
    }

    /**
     * The last hint code is cached, so repeating it does nothing. Because the cache starts at 0, a
     * first call with 0 changes nothing. Codes outside 0 to 18 are cached but leave the hints as
     * they were.
     */
    private void setAutofillHint(int hint) {
        if (hint != this.autofillHintIndex) {
            this.autofillHintIndex = hint;
            switch (hint) {
                case 0: setAutofillHints(""); break;
                case 1: setAutofillHints("name"); break;
                case 2: setAutofillHints("personGivenName"); break;
                case 3: setAutofillHints("personFamilyName"); break;
                case 4: setAutofillHints("personMiddleName"); break;
                case 5: setAutofillHints("personNamePrefix"); break;
                case 6: setAutofillHints("personNameSuffix"); break;
                case 7: setAutofillHints("streetAddress"); break;
                case 8: setAutofillHints("addressLocality"); break;
                case 9: setAutofillHints("addressRegion"); break;
                case 10: setAutofillHints("addressCountry"); break;
                case 11: setAutofillHints("postalCode"); break;
                case 12: setAutofillHints("username"); break;
                case 13: setAutofillHints("password"); break;
                case 14: setAutofillHints("newPassword"); break;
                case 15: setAutofillHints("smsOTPCode"); break;
                case 16: setAutofillHints("emailAddress"); break;
                case 17: setAutofillHints("phone"); break;
                case 18: setAutofillHints("creditCardNumber"); break;
                default: break;
            }
        }
    }

    /**
     * Scratch objects shared by all instances and reused by run on the main thread to avoid
     * allocating on every update.
     */
    public static final Rect lineBounds = new Rect();
    public static final RectF selectionBounds = new RectF();
    public static final Path selectionPath = new Path();

    /**
     * When a layout is pending nothing is posted, because applyLayout posts after the layout pass.
     * Removing before posting keeps at most one queued run per view.
     */
    public final void postUpdate()
    {
        if (!isLayoutRequested()) {
            mainHandler.removeCallbacks(this);
            mainHandler.post(this);
        }
    }

    private static native void NativePostChanges(long view, int scrollX, int scrollY, int start, int end,
                                                int width, int height, float left, float top, float right, float bottom,
                                                int lineMinHeight, int lineMaxHeight);
    /**
     * Applies any queued text, then reports to native code the scroll offsets, the ordered
     * selection, the layout size and the top and bottom line heights. It also reports a rectangle:
     * the caret line's bounds, or the bounding box of the selection path. Nothing is reported
     * before a layout exists.
     */
    @Override
    public final void run()
    {
        applyPendingText(getEditableText());

        int scrollX = getScrollX(), scrollY = getScrollY();
        int start = getSelectionStart(), end = getSelectionEnd();

        // The selection can end before it starts when dragged backwards, so the two are swapped to
        // give start no greater than end.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        Layout layout = getLayout();

        if (layout != null) {
            int lineStart = layout.getLineForOffset(start);
            int lineStartHeight = layout.getLineTop(lineStart + 1) - layout.getLineTop(lineStart);

            int lineEnd = layout.getLineForOffset(end);
            int lineEndHeight = layout.getLineTop(lineEnd + 1) - layout.getLineTop(lineEnd);

            int width = layout.getWidth();
            int height = layout.getHeight();

            if (start == end) {
                layout.getLineBounds(lineStart, lineBounds);
                NativePostChanges(nativeView, scrollX, scrollY, start, end, width, height, lineBounds.left,
                    lineBounds.top, lineBounds.right, lineBounds.bottom, lineStartHeight, lineEndHeight);
            }
            else {
                selectionPath.reset();

                layout.getSelectionPath(start, end, selectionPath);
                RectF rect = selectionBounds;
                selectionPath.computeBounds(rect, true);

                NativePostChanges(nativeView, scrollX, scrollY, start, end, width, height, rect.left,
                    rect.top, rect.right, rect.bottom, lineStartHeight, lineEndHeight);
            }
        }
    }

    /**
     * In an enabled single-line field, any of these IME actions becomes an Enter key event posted
     * to native code and is consumed, so the default action handling does not run. A null event,
     * as from a soft keyboard, is sent as ACTION_UP. Multiline or disabled fields leave the action
     * to TextView.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
            actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND ||
            actionId == EditorInfo.IME_ACTION_GO || actionId ==
                EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (isEnabled() && !multiline) {
                UIEditUpdateTask task = new UIEditUpdateTask(this, event != null ? event.getAction() : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0);
                mainHandler.post(task);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs before the keyboard sees the key. Back and Escape are always consumed on key down; on
     * key up, hideSoftInput is called and the key is consumed if focus was cleared. Tab and Enter
     * in an enabled single-line field go to native code with their meta state and are consumed.
     */
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        boolean result = super.onKeyPreIme(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE: {
                result = (event.getAction() == KeyEvent.ACTION_DOWN || hideSoftInput()) || result;
                break;
            }
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_ENTER: {
                if (isEnabled() && !multiline) {
                    UIEditUpdateTask task = new UIEditUpdateTask(this, event.getAction(), keyCode, event.getMetaState());
                    mainHandler.post(task);
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Ctrl+C and Ctrl+X with no other modifier are refused when native code forbids copying.
     * Example: Ctrl+Shift+C still has Shift after Ctrl is masked out, so it falls through to
     * TextView.
     */
    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_X: {
                if (KeyEvent.metaStateHasNoModifiers(event.getMetaState() & ~KeyEvent.META_CTRL_MASK) &&
                    !NativeCanCopy(nativeView)) {
                    return false;
                }
                break;
            }
        }
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * When clipToRound is set, drawing is clipped to the view rectangle, rounded if a radius is
     * set. The canvas is saved first only when a border will be drawn, so the border can be drawn
     * after restoring, outside the clip. Both the clip and the border are inset by half the
     * stroke, so the centred stroke stays inside the view: width 100 and border 4 give 2 to 98.
     * Scroll offsets are added so the shape stays over the visible area while content is scrolled.
     */
    @Override
    public final void draw(Canvas canvas)
    {
        final boolean clipToRound = this.clipToRound;
        int state = 0;
        if (clipToRound) {
            int scrollX = getScrollX(), scrollY = getScrollY();

            if (borderWidth > 0 && Color.alpha(borderColor) != 0) {
                state = canvas.save();
            }

            if (cornerRadius > 0) {
                float halfWidth = borderWidth / 2.0f;
                float x1 = scrollX + halfWidth;
                float y1 = scrollY + halfWidth;
                float x2 = scrollX + getWidth() - halfWidth;
                float y2 = scrollY + getHeight() - halfWidth;
                try {
                    canvas.clipPath(Utils.createRoundRectPath(x1, y1, x2, y2, cornerRadius));
                }
                catch (UnsupportedOperationException ex) {
                    setCornerRadius(0);
                    roundClipSupported = false;
                    canvas.clipRect(x1, y1, x2, y2);
                }
            }
            else {
                float halfWidth = borderWidth / 2.0f;
                float x1 = scrollX + halfWidth;
                float y1 = scrollY + halfWidth;
                float x2 = scrollX + getWidth() - halfWidth;
                float y2 = scrollY + getHeight() - halfWidth;

                canvas.clipRect(x1, y1, x2, y2);
            }
        }

        super.draw(canvas);

        // A border needs a positive width and a visible colour; the restore matches the save made
        // under the same condition while clipping.
        if (borderWidth > 0 && Color.alpha(borderColor) != 0) {
            if (this.clipToRound) {
                canvas.restoreToCount(state);
            }

            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);

            int scrollX = getScrollX(), scrollY = getScrollY();
            float halfWidth = borderWidth / 2.0f;
            float x1 = scrollX + halfWidth;
            float y1 = scrollY + halfWidth;
            float x2 = scrollX + getWidth() - halfWidth;
            float y2 = scrollY + getHeight() - halfWidth;
            RectF rect = tmpRect;
            rect.set(x1, y1, x2, y2);

            if (this.cornerRadius > 0) {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
            }
            else {
                canvas.drawRect(rect, borderPaint);
            }
        }
    }

    /**
     * Shared scratch rectangle for the border, used only on the main thread inside draw.
     */
    public static final RectF tmpRect = new RectF();
    public float cornerRadius;

    public boolean multiline;

    // set by maxLengthFilter: inserted text ended with a line break that was cut off
    public boolean pendingFlag;

    /**
     * The shared border paint is created on first use here. A changed colour only takes effect in
     * draw when borderWidth is also above zero.
     */
    @Override
    public void setBorderColor(int color)
    {
        if (this.borderColor != color) {
            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
            borderColor = color;
            invalidate();
        }
    }

    @Override
    public int getBorderColor()
    {
        return borderColor;
    }

    /**
     * Replaces View's background handling: the colour goes onto the GradientDrawable installed by
     * create, and the value is kept for getBackgroundColor.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        GradientDrawable gd = (GradientDrawable) getBackground();
        this.backgroundColor = color;
        gd.setColor(color);
    }

    @Override
    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Scaled touch slop from create; drag distance must exceed it before a drag counts as
     * scrolling.
     */
    public int touchSlop;

    public long tapStartTime;

    public float lastTouchX, lastTouchY;

    public Scroller scroller;

    public FlingTracker velocityTracker;

    /**
     * -1 means no pointer is being tracked; MOVE and UP do nothing until DOWN sets it.
     */
    public int activePointerId = -1;

    /**
     * Screen position taken at touch down; later events compare against it to notice that the view
     * has moved.
     */
    public final int[] locationOnScreen = new int[2];

    /**
     * Static buffers reused for every call that forwards pointers to native code, sized for ten
     * pointers.
     */
    public static final int[] pointerIds = new int[10];
    public static final float[] pointerX = new float[10];
    public static final float[] pointerY = new float[10];

    /**
     * Per-gesture state, reset on ACTION_DOWN: touchActive while native code gets events, scrolled
     * once a scroll drag begins, dragging while over slop, touchCancelled after the view moves.
     */
    public boolean touchActive, scrolled, dragging, touchCancelled;

    public float totalDx, totalDy;

    /**
     * Swaps the queued text into the editable with both the view's and the editable's filters
     * switched off, so nothing is trimmed or vetoed. It then sets the queued selection and tells
     * the keyboard about it, with no completions and no composing region. If anything throws,
     * pendingText stays set and the next run tries again; the lock is taken again either way.
     */
    public final void applyPendingText(Editable editable)
    {
        if (pendingText != null) {
            final int filterLockCount = --this.filterLockCount;
            final InputFilter[] noFilters = UIEdit.noFilters;
            if (filterLockCount == 0) {
                savedFilters = getFilters();
                setFilters(noFilters);
                removeTextChangedListener(textWatcher);
            }
            try {
                InputFilter[] filters = editable.getFilters();
                editable.setFilters(noFilters);
                editable.clear();
                editable.append(pendingText);
                editable.setFilters(filters);
                pendingText = null;

                Selection.setSelection(editable, pendingSelectionStart, pendingSelectionEnd);

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.displayCompletions(this, null);
                    imm.updateSelection(this, pendingSelectionStart, pendingSelectionEnd, -1, -1);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            lockFilters();
        }
    }

    /**
     * Decides whether the content can still scroll in the drag direction: vertically for
     * multiline, horizontally otherwise. A positive delta needs a positive scroll offset, and a
     * negative one needs range left beyond it. Example: a single line with rangeX 120 and scrollX
     * 0 can scroll for dx -5 but not for dx +5. While it can scroll and scrolling is enabled, the
     * parent may not intercept, and the gesture becomes a scroll drag once the summed movement
     * passes the slop or the tap timeout runs out.
     */
    public final boolean handleEdgeScroll(float dx, float dy, int rangeX, int rangeY, long eventTime)
    {
        boolean scrolling = multiline ? (rangeY > 0 && dy != 0 && (dy > 0 ? (getScrollY() > 0) :
                          (rangeY - getScrollY() > 0))) : (rangeX > 0 && dx != 0 &&
                                                           (dx > 0 ? (getScrollX() > 0) : (
                                                            rangeX -
                                                                getScrollX() >
                                                            0)));
        if (scrolling && scrollEnabled) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (!dragging) {
                totalDx += dx;
                totalDy += dy;
                if (Math.abs(totalDx) > touchSlop || Math.abs(totalDy) > touchSlop ||
                    eventTime - tapStartTime > ViewConfiguration.getTapTimeout()) {
                    dragging = scrolled = true;
                }
            }
            return true;
        }
        else {
            dragging = false;
        }
        return false;
    }

    private static native void NativeActionItemClicked(long view, int itemID);

    private static native boolean NativeCanCopy(long context);

    private static native int[] NativeGetContextMenuItemsID(long context);

    private static native String[] NativeGetContextMenuItemsText(long context);

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        final int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        long eventTime = event.getEventTime();
        float rx = event.getRawX(), ry = event.getRawY();
        float x = event.getX(), y = event.getY();
        // Raw minus local coordinates gives the offset from view to screen; adding it turns every
        // pointer into screen coordinates, which stay stable while the view scrolls or moves.
        float xAdjust = rx - x;
        float yAdjust = ry - y;
        int[] screenLoc = locationOnScreen;

        switch (action) {
        // Starts a fresh gesture: records the first pointer, restarts the fling tracker, stops any
        // running fling, clears per-gesture flags and notes where the view sits on screen.
        case MotionEvent.ACTION_DOWN: {
            x += xAdjust;
            y += yAdjust;
            lastTouchX = x;
            lastTouchY = y;
            activePointerId = event.getPointerId(0);

            tapStartTime = eventTime;
            totalDy = totalDx = 0;

            FlingTracker velocityTracker = this.velocityTracker;
            velocityTracker.lastTime = eventTime;
            velocityTracker.endTime = eventTime;
            velocityTracker.startTime = eventTime;
            velocityTracker.velocityX = velocityTracker.velocityY = 0;
            velocityTracker.started = true;

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            touchCancelled = scrolled = dragging = false;
            touchActive = true;

            getLocationOnScreen(screenLoc);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            int activePointerId = 0;
            if ((activePointerId = this.activePointerId) != -1) {
                int index = event.findPointerIndex(activePointerId);
                x = event.getX(index) + xAdjust;
                y = event.getY(index) + yAdjust;

                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                Layout layout = getLayout();
                if (layout != null) {
                    int rangeX = (multiline ? layout.getWidth() : (int) layout.getLineWidth(0)) -
                                 (getWidth() - getPaddingRight() - getPaddingLeft());
                    int rangeY = layout.getHeight() - (getHeight() - getPaddingBottom() -
                                                       getPaddingTop());
                    handleEdgeScroll(dx, dy, rangeX, rangeY, eventTime);
                }

                velocityTracker.addSample(eventTime, x - lastTouchX, y - lastTouchY);
                lastTouchX = x;
                lastTouchY = y;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            int activePointerId = 0;
            if ((activePointerId = this.activePointerId) != -1) {
                int index = event.findPointerIndex(activePointerId);
                x = event.getX(index) + xAdjust;
                y = event.getY(index) + yAdjust;
                this.velocityTracker.addSample(eventTime, x - lastTouchX, y - lastTouchY);

                FlingTracker velocityTracker = this.velocityTracker;
                int maxVelocity = velocityTracker.pendingCount;

                // velocities in pixels per two seconds, clamped to the maximum fling velocity
                long durationX = velocityTracker.lastTime - velocityTracker.startTime;
                float x1 = durationX > 0 ? velocityTracker.velocityX * 2000.0f / durationX : maxVelocity;
                if (Math.abs(x1) > maxVelocity) {
                    x1 = x1 > 0 ? maxVelocity : -maxVelocity;
                }
                // Velocities at or below the minimum fling velocity count as zero; the sign is
                // flipped so that a finger moving right scrolls toward the start.
                int fx = -(int) (Math.abs(x1) <= velocityTracker.pendingIndex ? 0 : x1);

                // The vertical duration is measured from endTime rather than startTime; both are
                // set to the same time at gesture start.
                long durationY = velocityTracker.lastTime - velocityTracker.endTime;
                float y1 = durationY > 0 ? velocityTracker.velocityY * 2000.0f / durationY : maxVelocity;
                if (Math.abs(y1) > maxVelocity) {
                    y1 = y1 > 0 ? maxVelocity : -maxVelocity;
                }
                int fy = -(int) (Math.abs(y1) <= velocityTracker.pendingIndex ? 0 : y1);

                if (fx != 0 || fy != 0) {
                    Layout layout = getLayout();
                    if (layout != null) {
                        int rangeX = (multiline ? layout.getWidth() : (int) layout.getLineWidth(0)) -
                                     (getWidth() - getPaddingRight() - getPaddingLeft());
                        int rangeY = layout.getHeight() - (getHeight() - getPaddingBottom() -
                                                           getPaddingTop());
                        if (handleEdgeScroll(fx, fy, rangeX, rangeY, eventTime)) {
                            // The fling is bounded to the scrollable range, with negative ranges
                            // clamped to zero; computeScroll then moves the content step by step.
                            scroller.fling(getScrollX(), getScrollY(), fx, fy, 0, Math.max(0, rangeX), 0,
                                           Math.max(0, rangeY));
                            invalidate();
                        }
                    }
                }
                lastTouchX = x;
                lastTouchY = y;
            }
            // Ends pointer tracking whether or not a fling started.
            this.activePointerId = -1;
            velocityTracker.started = false;
            dragging = false;
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            activePointerId = -1;
            velocityTracker.started = false;
            dragging = false;
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                               MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if (event.getPointerId(pointerIndex) == activePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                // The new pointer's coordinates are converted with the same screen offset, and the
                // tracker restarts at this time so velocities from the lifted finger are not mixed
                // in.
                lastTouchX = event.getX(newPointerIndex) + xAdjust;
                lastTouchY = event.getY(newPointerIndex) + yAdjust;
                activePointerId = event.getPointerId(newPointerIndex);

                FlingTracker velocityTracker = this.velocityTracker;
                long pointerTime = event.getEventTime();
                velocityTracker.lastTime = pointerTime;
                velocityTracker.endTime = pointerTime;
                velocityTracker.startTime = pointerTime;
                velocityTracker.velocityX = velocityTracker.velocityY = 0;
                velocityTracker.started = true;
            }
            break;
        }
        }

        if (nativeView != 0) {
            // Native code gets the event while touch is active and either no drag is running,
            // scrolling is disabled, or a scroll has just begun. On that first scroll event the
            // action is turned into ACTION_CANCEL and touchActive cleared, so native code stops
            // seeing this gesture once the field scrolls.
            if (touchActive && (!dragging || (!scrollEnabled || scrolled))) {
                final int[] e_pointerIds = pointerIds;
                final float[] e_pointerX = UIEdit.pointerX, e_pointerY = UIEdit.pointerY;
                for (int i = 0; i < pointerCount; ++i) {
                    e_pointerIds[i] = event.getPointerId(i);
                    e_pointerX[i] = event.getX(i) + xAdjust;
                    e_pointerY[i] = event.getY(i) + yAdjust;
                }
                if (scrolled) {
                    scrolled = false; // stop on this update
                    touchActive = false;
                    action = MotionEvent.ACTION_CANCEL;
                }
                UIView.NativeOnTouchEvent(nativeView, action, event.getEventTime(),
                                   e_pointerIds[actionIndex], pointerCount, e_pointerIds, e_pointerX, e_pointerY, false);
            }
        }

        // Once the gesture was cancelled because the view moved, every later event in it is
        // refused.
        if (touchCancelled) {
            return false;
        }

        int screenLocNow[] = new int[2];
        getLocationOnScreen(screenLocNow);

        try {
            // If the view moved on screen since touch down, TextView gets a synthetic cancel and
            // the gesture ends; otherwise TextView handles the event. Any throwable from that
            // handling is swallowed and reported as not handled.
            if (touchActive && (screenLoc[0] != screenLocNow[0] ||
                                screenLoc[1] != screenLocNow[1])) {
                activePointerId = -1;
                velocityTracker.started = false;
                dragging = false;
                touchCancelled = true;
                MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return false;
            }
            return super.onTouchEvent(event);
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public final void computeScroll()
    {
        // A multiline field with scrolling disabled skips both TextView's scroll work and the
        // fling.
        if (!scrollEnabled && multiline) {
            return;
        }
        super.computeScroll();

        Scroller scroller = this.scroller;
        if (scroller.computeScrollOffset()) {
            // super.scrollTo skips this class's guard, which has already been checked above.
            super.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public final void scrollTo(int x, int y)
    {
        // Blocks every scroll request on a multiline field with scrolling disabled; setBounds and
        // computeScroll call super.scrollTo directly so they are not blocked.
        if (!scrollEnabled && multiline) {
            return;
        }
        super.scrollTo(x, y);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        // A field that is not interactive or not visible reports touches as unhandled without
        // handling them at all.
        return interactive && getVisibility() == View.VISIBLE && super.dispatchTouchEvent(event);
    }

    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback)
    {
        // Both action-mode overloads wrap the caller's callback in EditActionModeCallback before
        // TextView starts the mode.
        callback = new EditActionModeCallback(this, callback);
        return super.startActionMode(callback);
    }

    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback, int type)
    {
        callback = new EditActionModeCallback(this, callback);
        return super.startActionMode(callback, type);
    }
}

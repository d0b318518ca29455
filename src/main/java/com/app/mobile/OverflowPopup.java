/*
 * Builds and lays out a floating toolbar popup inside a non-focusable PopupWindow: a collapsed row
 * of items (collapsedButton), an overflow toggle button and a scrollable overflow list, all held
 * in one container. Sizes come from the itemSize and overflowSize snapshots, and updateSize makes
 * the window as large as the bigger of the two plus margins. positionPopup chooses whether the
 * overflow opens above or below the anchor and computes the window offset. applyLayout places the
 * container and its children for the collapsed or expanded state (showOverflow), mirrored for
 * right-to-left. Touches are limited to touchRegion, which updateTouchRegion keeps matched to the
 * container.
 */
package com.app.mobile;

import akcl.dev.grm.R;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

// Floating popup with a main panel, an overflow button and an expandable overflow list of menu items
public final class OverflowPopup {

    public final View anchor;
    public final Context context;
    public final Point offset;
    public final int[] location;
    /**
     * The same Region instance is handed to the window's touch interceptor; updateTouchRegion sets
     * it to the container's current bounds.
     */
    public final Region touchRegion;
    public final Rect windowFrame;

    /**
     * True when the overflow list opens above the collapsed row; positionPopup sets it, and the
     * layout methods read it to bottom-align the children.
     */
    public boolean openOverflowUpwards;

    public final ImageButton overflowButton;

    public final PopupWindow popupWindow;

    /**
     * isShowing requires both dismissed and hidden to be false.
     */
    public boolean dismissed;
    public final ViewGroup container;
    /**
     * Measured once in the constructor and used in all list-height and button-placement math.
     */
    public final LayoutSnapshot overflowButtonSize;

    public final ToolbarLayout collapsedButton;
    public final PopupOverflowListView listView;
    public final AnimationSet openOverflowAnimation;
    public final AnimationSet closeOverflowAnimation;
    public final int verticalMargin;
    public boolean hidden;
    public final int horizontalMargin;
    public final ClickHandler itemClickHandler;
    public final Drawable overflowIcon;
    public final Drawable arrowIcon;

    public final Drawable arrowAnimIcon;
    public final Drawable overflowAnimIcon;
    /**
     * When overflowSize is null, there is no overflow, and rebuildChildren adds neither the list
     * nor the toggle button.
     */
    public LayoutSnapshot itemSize;
    public LayoutSnapshot overflowSize;
    public boolean showOverflow;
    /**
     * Straight-line size difference between the collapsed and expanded states in dp; updateSize
     * sets it and computeAnimDuration reads it.
     */
    public int distance;

    public final TrustChainValidator menuOwner;
    public final MultiTaskRunnable layoutRunnable;
    public final AnimatorSet dismissAnimation;
    public final AnimatorSet hideAnimation;
    public final Interpolator arrowSlideIn;
    public final Interpolator arrowSlideOut;
    public final AnimatorSet showAnimation;
    public final ExponentialInterpolator listMeasurer;

    public final Interpolator dismissMotion;

    public MenuItem.OnMenuItemClickListener menuItemClickListener;

    /**
     * Pins a view to an exact size through both its minimums and its layout params; a view without
     * params gets new ones, so the size still applies.
     */
    public static void setFixedSize(View view, int width, int height) {
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(0, 0);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The window is the larger state plus both margins, e.g. item 200x48 and overflow 180x160 with
     * margins 8 and 4 give 216x168.
     */
    public final void updateSize() {
        int maxWidth = 0;
        int maxHeight = 0;
        if (itemSize != null) {
            maxWidth = Math.max(0, itemSize.width);
            maxHeight = Math.max(0, itemSize.height);
        }
        if (overflowSize != null) {
            maxWidth = Math.max(maxWidth, overflowSize.width);
            maxHeight = Math.max(maxHeight, overflowSize.height);
        }
        popupWindow.setWidth((horizontalMargin * 2) + maxWidth);
        popupWindow.setHeight((verticalMargin * 2) + maxHeight);
        if (!(itemSize == null || overflowSize == null)) {
            int dx = itemSize.width - overflowSize.width;
            int dy = itemSize.height - overflowSize.height;
            // The diagonal of the size change, converted from px to dp: dx 20 and dy −112 at
            // density 2 give sqrt(400 + 12544) ≈ 113.8, halved to 56.
            distance = (int) (Math.sqrt((dx * dx) + (dy * dy)) / container.getContext().getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Shows the requested number of rows, but at least 2, at most 4 and no more than the item
     * count, plus the toggle button's height; half a row is added when rows remain hidden, e.g.
     * request 3, 6 items, row 48, button 48 gives 144 + 48 + 24 = 216.
     */
    public final int computeListHeight(int itemCount) {
        int shownCount = Math.min(4, Math.min(Math.max(2, itemCount), listView.getCount()));
        int half = shownCount < listView.getCount() ? (int) (context.getResources().getDimensionPixelSize(R.dimen.st_height) * 0.5f) : 0;
        return (context.getResources().getDimensionPixelSize(R.dimen.st_height) * shownCount) + overflowButtonSize.height + half;
    }

    /**
     * With an overflow, the placements are tried in order: above the anchor, then row just above
     * the anchor with the list opening down, then below, then the full window height from the top,
     * else row just below the anchor with the list opening up.
     */
    public final void positionPopup(Rect anchorRect) {
        int listHeight;
        int topPos;
        anchor.getWindowVisibleDisplayFrame(windowFrame);
        int centerX = anchorRect.centerX();
        // Centred on the anchor but kept from passing the window's right edge; the left side is
        // clamped only to 0 in the final offset.
        int xPos = Math.min(centerX - (popupWindow.getWidth() / 2), windowFrame.right - popupWindow.getWidth());
        int spaceAbove = anchorRect.top - windowFrame.top;
        int spaceBelow = windowFrame.bottom - anchorRect.bottom;
        // One collapsed row plus top and bottom margins.
        int height = context.getResources().getDimensionPixelSize(R.dimen.st_height) + (verticalMargin * 2);
        if (overflowSize != null) {
            // The smallest expanded state: two rows (fewer if the list is shorter) plus margins.
            listHeight = computeListHeight(2) + (verticalMargin * 2);
            if (spaceAbove >= listHeight) {
                updateOverflowPosition(spaceAbove - (verticalMargin * 2));
                topPos = anchorRect.top - popupWindow.getHeight();
                openOverflowUpwards = true;
            } else if (spaceAbove >= height && (windowFrame.bottom - anchorRect.top) + height >= listHeight) {
                updateOverflowPosition(((windowFrame.bottom - anchorRect.top) + height) - (verticalMargin * 2));
                topPos = anchorRect.top - height;
                openOverflowUpwards = false;
            } else if (spaceBelow >= listHeight) {
                updateOverflowPosition(spaceBelow - (verticalMargin * 2));
                topPos = anchorRect.bottom;
                openOverflowUpwards = false;
            } else if (spaceBelow < height || windowFrame.height() < listHeight) {
                updateOverflowPosition(windowFrame.height() - (verticalMargin * 2));
                topPos = windowFrame.top;
                openOverflowUpwards = false;
            } else {
                updateOverflowPosition((anchorRect.bottom - windowFrame.top) + height - (verticalMargin * 2));
                topPos = (height + anchorRect.bottom) - popupWindow.getHeight();
                openOverflowUpwards = true;
            }
        } else if (spaceAbove >= height) {
            // Without an overflow, the popup goes above the anchor if a full row fits, else below
            // it.
            topPos = anchorRect.top - height;
        } else if (spaceBelow >= height) {
            topPos = anchorRect.bottom;
        } else if (spaceBelow >= context.getResources().getDimensionPixelSize(R.dimen.st_height)) {
            // Overlaps the anchor by one margin when only a bare row fits below it.
            topPos = anchorRect.bottom - verticalMargin;
        } else {
            // Otherwise above the anchor, but never higher than the window top.
            topPos = Math.max(windowFrame.top, anchorRect.top - height);
        }
        // Screen coordinates are shifted by the root view's screen-versus-window difference to
        // give window-relative offsets, and negative results clamp to 0.
        View rootView = anchor.getRootView();
        rootView.getLocationOnScreen(location);
        int screenX = location[0];
        int screenY = location[1];
        anchor.getRootView().getLocationInWindow(location);
        offset.set(Math.max(0, xPos - (screenX - location[0])), Math.max(0, topPos - (screenY - location[1])));
    }

    /**
     * Maps distance in dp to a duration: under 150 gives 200, over 300 gives 300, anything from
     * 150 to 300 gives 250.
     */
    public final int computeAnimDuration() {
        int duration;
        int rawDur = distance;
        if (rawDur < 150) {
            duration = Math.max(200, 0);
        } else if (rawDur > 300) {
            duration = 300;
        } else {
            duration = (int) (250 * 1.0f);
        }
        return duration;
    }

    /**
     * Stops the container's animation, the child view animators and both animated icons; the casts
     * require those drawables to be AnimatedVectorDrawable.
     */
    public final void cancelAnimations() {
        container.clearAnimation();
        collapsedButton.animate().cancel();
        listView.animate().cancel();
        ((AnimatedVectorDrawable) arrowAnimIcon).stop();
        ((AnimatedVectorDrawable) overflowAnimIcon).stop();
    }

    /**
     * Turns available pixels into a row count, e.g. (400 − 48) / 48 = 7, which computeListHeight
     * caps at 4; it then resizes the list and the container and refreshes the window size.
     */
    public final void updateOverflowPosition(int availableSpace) {
        if (this.overflowSize != null) {
            int scrollParts = computeListHeight((availableSpace - overflowButtonSize.height) / context.getResources().getDimensionPixelSize(R.dimen.st_height));
            LayoutSnapshot layoutSnapshot2 = overflowSize;
            // A new snapshot is made only when the height changes, and it keeps the old width.
            if (layoutSnapshot2.height != scrollParts) {
                overflowSize = new LayoutSnapshot(layoutSnapshot2.width, scrollParts, 0);
            }
            setFixedSize(this.listView, overflowSize.width, overflowSize.height);
            // The container takes the expanded size while the overflow is shown, and the collapsed
            // item size otherwise.
            if (showOverflow) {
                setFixedSize(container, overflowSize.width, overflowSize.height);
                if (openOverflowUpwards) {
                    int dy = overflowSize.height - scrollParts;
                    container.setY(container.getY() + dy);
                    overflowButton.setY(overflowButton.getY() - dy);
                }
            } else {
                setFixedSize(container, itemSize.width, itemSize.height);
            }
            updateSize();
        }
    }

    /**
     * Right-to-left only when the app declares RTL support and the current configuration's layout
     * direction is RTL.
     */
    public final boolean isRtl() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0 && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True while either overflow AnimationSet has started and not yet ended.
     */
    public final boolean isAnimating() {
        boolean closing = false;
        boolean opening = openOverflowAnimation.hasStarted() && !openOverflowAnimation.hasEnded();
        if (closeOverflowAnimation.hasStarted() && !closeOverflowAnimation.hasEnded()) {
            closing = true;
        }
        if (opening || closing) {
            return true;
        }
        return false;
    }

    public final boolean isShowing() {
        return !dismissed && !hidden;
    }

    /**
     * Pins each child's bottom edge to the container's bottom edge when opening upwards; it reads
     * overflowSize.height, so overflowSize must be set.
     */
    public final void alignBottomViews() {
        if (openOverflowUpwards) {
            collapsedButton.setY(container.getHeight() - itemSize.height);
            overflowButton.setY(container.getHeight() - overflowButton.getHeight());
            listView.setY(container.getHeight() - overflowSize.height);
        }
    }

    /**
     * The list is added first, so the collapsed row and the toggle button, added later, are drawn
     * above it.
     */
    public final void rebuildChildren() {
        container.removeAllViews();
        if (overflowSize != null) {
            container.addView(listView);
        }
        container.addView(collapsedButton);
        if (overflowSize != null) {
            container.addView(overflowButton);
        }
        applyLayout();
        updateTouchRegion();
        // In RTL, the container is made fully transparent and layoutRunnable is posted to the
        // container's queue.
        if (isRtl()) {
            container.setAlpha(0.0f);
            container.post(layoutRunnable);
        }
    }

    /**
     * Uses the container's current x and y, so it must run after applyLayout has placed it; the
     * size comes from the state chosen by showOverflow.
     */
    public final void updateTouchRegion() {
        int width;
        int height;
        if (showOverflow) {
            width = overflowSize.width;
            height = overflowSize.height;
        } else {
            width = itemSize.width;
            height = itemSize.height;
        }
        touchRegion.set((int) container.getX(), (int) container.getY(), ((int) container.getX()) + width, ((int) container.getY()) + height);
    }

    /**
     * Expanded: the container takes overflowSize, the list is shown and the collapsed row hidden.
     * Collapsed: the reverse, and the button shows arrowIcon.
     */
    public final void applyLayout() {
        int containerWidth;
        int containerHeight;
        overflowButton.setEnabled(true);
        listView.awakenScrollBars();
        if (showOverflow) {
            containerWidth = overflowSize.width;
            containerHeight = overflowSize.height;
            setFixedSize(container, containerWidth, containerHeight);
            collapsedButton.setAlpha(0.0f);
            collapsedButton.setVisibility(View.GONE);
            listView.setAlpha(1.0f);
            listView.setVisibility(View.VISIBLE);
            overflowButton.setImageDrawable(overflowIcon);
            if (isRtl()) {
                container.setX(horizontalMargin);
                collapsedButton.setX(0.0f);
                overflowButton.setX(containerWidth - overflowButtonSize.width);
                listView.setX(0.0f);
            } else {
                // Right-aligns the container within the window, e.g. window 216, container 180,
                // margin 8 gives x = 28.
                container.setX((popupWindow.getWidth() - containerWidth) - horizontalMargin);
                collapsedButton.setX(-container.getX());
                overflowButton.setX(0.0f);
                listView.setX(0.0f);
            }
            // Opening upwards: the list starts at the top and the toggle button sits at the
            // container's bottom.
            if (openOverflowUpwards) {
                container.setY(verticalMargin);
                collapsedButton.setY(containerHeight - container.getHeight());
                overflowButton.setY(containerHeight - overflowButtonSize.height);
                listView.setY(0.0f);
                return;
            }
            // Opening downwards: the button is at the top and the list starts just below it.
            container.setY(verticalMargin);
            collapsedButton.setY(0.0f);
            overflowButton.setY(0.0f);
            listView.setY(overflowButtonSize.height);
            return;
        }
        containerWidth = itemSize.width;
        containerHeight = itemSize.height;
        setFixedSize(container, containerWidth, containerHeight);
        collapsedButton.setAlpha(1.0f);
        collapsedButton.setVisibility(View.VISIBLE);
        listView.setAlpha(0.0f);
        listView.setVisibility(View.GONE);
        overflowButton.setImageDrawable(arrowIcon);
        // The collapsed row is aligned to the right (left in RTL), and the hidden list is already
        // placed where expansion will need it.
        if (overflowSize != null) {
            if (isRtl()) {
                container.setX(horizontalMargin);
                collapsedButton.setX(0.0f);
                overflowButton.setX(0.0f);
                listView.setX(0.0f);
            } else {
                container.setX((popupWindow.getWidth() - containerWidth) - horizontalMargin);
                collapsedButton.setX(0.0f);
                overflowButton.setX(containerWidth - overflowButtonSize.width);
                listView.setX(containerWidth - overflowSize.width);
            }
            if (openOverflowUpwards) {
                // Puts the row's bottom where the expanded list's bottom will be, e.g. margin 4,
                // overflow 160, item 48 gives y = 116.
                container.setY((verticalMargin + overflowSize.height) - containerHeight);
                collapsedButton.setY(0.0f);
                overflowButton.setY(0.0f);
                listView.setY(containerHeight - overflowSize.height);
                return;
            }
            container.setY(verticalMargin);
            collapsedButton.setY(0.0f);
            overflowButton.setY(0.0f);
            listView.setY(overflowButtonSize.height);
        } else {
            // With no overflow, the row is simply offset by the two margins.
            container.setX(horizontalMargin);
            container.setY(verticalMargin);
            collapsedButton.setX(0.0f);
            collapsedButton.setY(0.0f);
        }
    }

    /**
     * Builds every view once up front, inside a PopupWindow whose content is a LinearLayout
     * holding the container.
     */
    public OverflowPopup(Context context2, View anchor2) {
        this.windowFrame = new Rect();
        this.offset = new Point();
        this.location = new int[2];
        this.touchRegion = new Region();
        // The popup starts dismissed, so isShowing is false until it is shown.
        this.dismissed = true;
        this.itemClickHandler = new ClickHandler(3, this);
        this.layoutRunnable = new MultiTaskRunnable(7, this);
        this.anchor = anchor2;
        this.context = context2;
        this.container = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.st_popup_container, null);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup contentView = new LinearLayout(this.container.getContext());
        contentView.addView(this.container);
        PopupWindow popupWindow2 = new PopupWindow(contentView);
        // No window animation, no clipping to the screen, a transparent background and no focus,
        // so the anchor's window keeps key focus.
        popupWindow2.setAnimationStyle(0);
        popupWindow2.setClippingEnabled(false);
        popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow2.setFocusable(false);
        // setWindowLayoutType is not accessible directly, so it is called through reflection
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", Integer.TYPE);
            method.setAccessible(true);
            // If this call fails, the exception is ignored and the window keeps its default type.
            method.invoke(popupWindow2, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        } catch (Exception ignored) {
        }
        // The interceptor shares the touchRegion instance, so later updateTouchRegion calls take
        // effect without setting it again.
        popupWindow2.setTouchInterceptor(new RegionTouchListener(this.touchRegion));
        this.popupWindow = popupWindow2;
        this.horizontalMargin = this.anchor.getResources().getDimensionPixelSize(R.dimen.st_horizontal_margin);
        this.verticalMargin = this.anchor.getResources().getDimensionPixelSize(R.dimen.st_vertical_margin);

        this.listMeasurer = new ExponentialInterpolator();
        this.arrowSlideIn = AnimationUtils.loadInterpolator(context2, android.R.interpolator.fast_out_slow_in);
        this.arrowSlideOut = AnimationUtils.loadInterpolator(context2, android.R.interpolator.linear_out_slow_in);
        this.dismissMotion = AnimationUtils.loadInterpolator(context2, android.R.interpolator.fast_out_linear_in);

        this.overflowIcon = context2.getResources().getDrawable(R.drawable.st_tooverflow, context2.getTheme());
        this.arrowIcon = context2.getResources().getDrawable(R.drawable.st_toarrow, context2.getTheme());
        this.arrowAnimIcon = context2.getResources().getDrawable(R.drawable.st_toarrow_anim, context2.getTheme());
        this.overflowAnimIcon = context2.getResources().getDrawable(R.drawable.st_tooverflow_anim, context2.getTheme());
        ImageButton overflowButton2 = (ImageButton) LayoutInflater.from(context2).inflate(R.layout.st_popup_overflow_button, null);
        overflowButton2.setImageDrawable(this.arrowIcon);
        overflowButton2.setOnClickListener(new ModeToggleListener(this, overflowButton2));
        this.overflowButton = overflowButton2;
        // The freshly inflated button must have no parent, because rebuildChildren later adds it
        // to the container.
        if (this.overflowButton.getParent() != null) {
            throw new IllegalStateException();
        }
        // Measured with unspecified specs (0, 0) to get its natural size for overflowButtonSize.
        this.overflowButton.measure(0, 0);
        this.overflowButtonSize = new LayoutSnapshot(this.overflowButton.getMeasuredWidth(), this.overflowButton.getMeasuredHeight(), 0);
        this.collapsedButton = new ToolbarLayout(this, context2);
        this.menuOwner = new TrustChainValidator(context2);
        PopupOverflowListView listView2 = new PopupOverflowListView(this);
        listView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView2.setDivider(null);
        listView2.setDividerHeight(0);
        listView2.setAdapter(new MenuItemAdapter(this, context2));
        listView2.setOnItemClickListener(new MenuItemClickListener(this, listView2));
        this.listView = listView2;
        AnimationEndListener animationEndListener = new AnimationEndListener(this);
        // Both overflow animation sets report to the same end listener.
        this.openOverflowAnimation = new AnimationSet(true);
        this.openOverflowAnimation.setAnimationListener(animationEndListener);
        this.closeOverflowAnimation = new AnimationSet(true);
        this.closeOverflowAnimation.setAnimationListener(animationEndListener);
        AnimatorSet showAnimation2 = new AnimatorSet();
        showAnimation2.playTogether(ObjectAnimator.ofFloat(this.container, View.ALPHA, 0.0f, 1.0f).setDuration(150L));
        this.showAnimation = showAnimation2;
        // The dismiss and hide animators differ only in the duration argument (150 versus 0) and
        // the listener's mode value.
        this.dismissAnimation = MenuPopupController.createFadeAnimator(this.container, 150, new DismissAnimatorListener(this, 0));
        this.hideAnimation = MenuPopupController.createFadeAnimator(this.container, 0, new DismissAnimatorListener(this, 1));
    }
}

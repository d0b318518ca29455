package com.app.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.window.layout.WindowMetricsCalculator;

/**
 * Floating ActionMode of App's text-selection toolbar (App.startActionModeFor). Keeps the
 * MenuPopupController at the content rect its callback reports, in screen coordinates;
 * CallActionType (pre-draw) reports moves of the anchor view. The toolbar is hidden while the
 * content moves, while hide() asks, while the rect is off screen or the window has no focus.
 */
public final class PositionTracker extends ActionMode {
    private static final int MOVING_HIDE_DELAY = 50;
    private static final int MAX_HIDE_DURATION = 3000;

    public final App context;
    public final ActionModeCallbackWrapper actionMode;
    public final MenuBuilder menuBuilder;
    public final View anchorView;
    public final int[] location = new int[2];
    public final int[] lastLocation = new int[2];
    public final int[] rootLocation = new int[2];
    public final Rect visibleRect = new Rect();
    public final Rect lastVisibleRect = new Rect();
    public MenuPopupController floatingToolbar;
    public WindowLayoutController layoutController;

    private final Rect contentRect = new Rect();
    private final Rect contentRectOnScreen = new Rect();
    private final Rect lastContentRectOnScreen = new Rect();
    private final Rect screenRect = new Rect();
    // the content rect may reach this far below the anchor's visible bottom
    private final int bottomAllowance;
    private final ActionModeRunnable hideOff;
    private final ActionModeRunnable movingOff;

    public PositionTracker(App context, ActionModeCallbackWrapper actionMode, View anchorView) {
        this.context = context;
        this.actionMode = actionMode;
        this.anchorView = anchorView;
        menuBuilder = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuBuilder.setCallback(new ActionModeCallback(this));
        setType(ActionMode.TYPE_FLOATING);
        hideOff = new ActionModeRunnable(this, 0);
        movingOff = new ActionModeRunnable(this, 1);
        anchorView.getLocationOnScreen(location);
        bottomAllowance = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void invalidate() {
        actionMode.onPrepareActionMode(this, menuBuilder);
        invalidateContentRect();
    }

    @Override
    public void invalidateContentRect() {
        actionMode.onGetContentRect(this, anchorView, contentRect);
        onPositionChanged();
    }

    /** Puts the toolbar at the content rect on screen (after invalidate or a move of the anchor). */
    public final void onPositionChanged() {
        Rect rect = contentRectOnScreen;
        rect.set(contentRect);
        rect.offset(location[0], location[1]);
        WindowLayoutController controller = layoutController;
        if (isContentRectWithinBounds()) {
            controller.animating = false;
            rect.set(Math.max(rect.left, visibleRect.left), Math.max(rect.top, visibleRect.top),
                    Math.min(rect.right, visibleRect.right), Math.min(rect.bottom, visibleRect.bottom + bottomAllowance));
            if (!rect.equals(lastContentRectOnScreen)) {
                anchorView.removeCallbacks(movingOff);
                controller.layoutChanged = true;
                anchorView.postDelayed(movingOff, MOVING_HIDE_DELAY);
                MenuPopupController toolbar = floatingToolbar;
                toolbar.anchorBounds.set(rect);
                if (toolbar.popupView.isShowing()) {
                    toolbar.updatePopup();
                }
            }
        } else {
            controller.animating = true;
            rect.setEmpty();
        }
        controller.apply();
        lastContentRectOnScreen.set(rect);
    }

    private boolean isContentRectWithinBounds() {
        screenRect.set(WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(context).getBounds());
        return intersectsClosed(contentRectOnScreen, screenRect) && intersectsClosed(contentRectOnScreen, visibleRect);
    }

    private static boolean intersectsClosed(Rect a, Rect b) {
        return a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom;
    }

    @Override
    public void hide(long duration) {
        if (duration == ActionMode.DEFAULT_HIDE_DURATION) {
            duration = ViewConfiguration.getDefaultActionModeHideDuration();
        }
        duration = Math.min(MAX_HIDE_DURATION, duration);
        anchorView.removeCallbacks(hideOff);
        if (duration <= 0) {
            hideOff.run();
        } else {
            layoutController.suppressed = true;
            layoutController.apply();
            anchorView.postDelayed(hideOff, duration);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        layoutController.enabled = hasWindowFocus;
        layoutController.apply();
    }

    /** The wrapper's onDestroyActionMode has App dismiss the toolbar (App.cleanupActionMode). */
    @Override
    public void finish() {
        layoutController.attached = false;
        anchorView.removeCallbacks(movingOff);
        anchorView.removeCallbacks(hideOff);
        actionMode.onDestroyActionMode(this);
    }

    @Override
    public Menu getMenu() {
        return menuBuilder;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitle(int resId) {
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setSubtitle(int resId) {
    }

    @Override
    public void setCustomView(View view) {
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public View getCustomView() {
        return null;
    }
}

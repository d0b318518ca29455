/*
 * Wraps an ActionMode.Callback for the activity. Menu creation, preparation and clicks pass
 * straight to the wrapped callback, and content-rect reporting, an insets refresh and teardown are
 * added around it. Both reflective Method handles are resolved once in the constructor and stay
 * null when lookup fails, which turns their steps into no-ops. On destroy the wrapped callback
 * runs first, then the activity's action-mode state is cleared and the window callback is told the
 * mode finished.
 */
package com.app.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public final class ActionModeCallbackWrapper implements App.IActionModeCallback2
{
    public final Method fitSystemWindowsMethod;

    /**
     * Found with getMethod on the callback's runtime class, so only a public onGetContentRect is
     * picked up; otherwise the default bounds below are used.
     */
    public final Method onContentRectMethod;

    public final App activity;

    public final ActionMode.Callback callback;

    public ActionModeCallbackWrapper(final App activity, final ActionMode.Callback impl)
    {
        this.activity = activity;
        this.callback = impl;
        Method method = null;
        try
        {
            method = View.class.getMethod("requestFitSystemWindows");
        }
        catch (final Throwable x)
        {
        }
        this.fitSystemWindowsMethod = method;
        method = null;
        try
        {
            method = this.callback.getClass().getMethod("onGetContentRect", ActionMode.class, View.class, Rect.class);
        }
        catch (final Throwable x)
        {
        }
        this.onContentRectMethod = method;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
    {
        return this.callback.onCreateActionMode(mode, menu);
    }

    @Override
    public void onGetContentRect(final ActionMode mode, final View view, final Rect outRect)
    {
        final Method m = this.onContentRectMethod;
        if (m != null)
        {
            try
            {
                m.invoke(this.callback, mode, view, outRect);
            }
            catch (final Throwable x)
            {
                // On failure outRect is left as the caller passed it, because the return below
                // skips the default fill.
                x.printStackTrace();
            }
            return;
        }
        // default implementations
        if (view != null)
        {
            outRect.set(0, 0, view.getWidth(), view.getHeight());
        }
        else
        {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
    {
        if (this.fitSystemWindowsMethod != null)
        {
            try
            {
                // Asks the decor view to reapply window insets before the wrapped callback
                // prepares the menu.
                this.fitSystemWindowsMethod.invoke(this.activity.getWindow().getDecorView());
            }
            catch (final Throwable x)
            {
                x.printStackTrace();
            }
        }
        return this.callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
    {
        return this.callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode)
    {
        this.callback.onDestroyActionMode(mode);
        this.activity.cleanupActionMode();
        this.activity.actionMode = null;
        final Window window = this.activity.getWindow();
        boolean isDestroyed = false;
        try
        {
            // Looked up reflectively; if lookup or invocation throws, the window is treated as not
            // destroyed.
            isDestroyed = ((Boolean)Window.class.getMethod("isDestroyed").invoke(window)).booleanValue();
        }
        catch (final Throwable x)
        {
        }
        if (window.getCallback() != null && !isDestroyed)
        {
            try
            {
                // Skipped for a destroyed window; a window callback built without
                // onActionModeFinished throws AbstractMethodError, which is swallowed.
                window.getCallback().onActionModeFinished(mode);
            }
            catch (final AbstractMethodError x1)
            {
                // the window callback does not implement this method
            }
        }
        if (this.fitSystemWindowsMethod != null)
        {
            try
            {
                // Requests a second insets pass on the decor view once the wrapped callback and
                // the activity have torn the mode down.
                this.fitSystemWindowsMethod.invoke(window.getDecorView());
            }
            catch (final Throwable x1)
            {
                x1.printStackTrace();
            }
        }
    }
}

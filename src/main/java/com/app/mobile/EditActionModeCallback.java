/*
 * Supplies the text-selection action mode for a UIEdit. The menu is rebuilt from items that native
 * code returns for the edit's native view, and clicks are sent back to native code by item id.
 * onGetContentRect reports where the selection or caret sits so the floating menu can be placed
 * near it. The platform callback passed in is still told about creation and destruction, and its
 * own public onGetContentRect is used whenever it can be invoked.
 */
package com.app.mobile;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Method;

public final class EditActionModeCallback implements App.IActionModeCallback2, ActionMode.Callback
{
    public final UIEdit edit;

    public final ActionMode.Callback callback;

    public final RectF bounds = new RectF();

    public final Path path = new Path();

    /**
     * 22 dp converted to pixels once, then added below the selection or caret line so the reported
     * rect reaches past the text.
     */
    public final int padding;

    public EditActionModeCallback(final UIEdit parent, final android.view.ActionMode.Callback callback)
    {
        this.edit = parent;
        this.callback = callback;
        this.padding = Utils.dpToPx(this.edit.getContext(), 22);
    }

    @Override
    public boolean onCreateActionMode(final android.view.ActionMode mode, final Menu menu)
    {
        if (this.callback != null)
        {
            this.callback.onCreateActionMode(mode, menu);
        }
        // Clearing after the wrapped callback runs discards any items it added, so only the native
        // items remain. Every ampersand is removed from the labels, and ids must hold at least as
        // many entries as texts.
        menu.clear();
        final String[] texts = UIEdit.contextMenuItemsText(this.edit.nativeView);
        if (texts != null)
        {
            final int[] ids = UIEdit.contextMenuItemsId(this.edit.nativeView);
            for (int i = 0; i < texts.length; i++)
            {
                menu.add(Menu.NONE, ids[i], Menu.NONE, texts[i].replaceAll("&", "")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final android.view.ActionMode mode, final Menu menu)
    {
        return true;
    }

    @Override
    public boolean onActionItemClicked(final android.view.ActionMode mode, final MenuItem item)
    {
        UIEdit.actionItemClicked(item.getItemId(), this.edit.nativeView);
        // Finishing the mode after each click closes the menu whatever the item did.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(final android.view.ActionMode mode)
    {
        if (this.callback != null)
        {
            this.callback.onDestroyActionMode(mode);
        }
    }

    @Override
    public void onGetContentRect(final android.view.ActionMode mode, final View view, final Rect outRect)
    {
        if (!this.edit.equals(view))
        {
            if (view != null)
            {
                outRect.set(0, 0, view.getWidth(), view.getHeight());
            }
            else
            {
                outRect.set(0, 0, 0, 0);
            }
            return;
        }

        if (this.callback != null)
        {
            try
            {
                // Looked up on every call; any failure, including a missing public method, falls
                // through to the computed rect below.
                final Method f = this.callback.getClass().getMethod("onGetContentRect", ActionMode.class, View.class, Rect.class);
                f.invoke(this.callback, mode, view, outRect);
                return;
            }
            catch (final Throwable x)
            {
            }
        }

        final Layout layout = this.edit.getLayout();
        if (layout != null)
        {
            final int start = this.edit.getSelectionStart();
            final int end = this.edit.getSelectionEnd();
            final int padding = this.padding;
            if (start != end)
            {
                final Path p = this.path;
                p.reset();
                layout.getSelectionPath(this.edit.getSelectionStart(), this.edit.getSelectionEnd(), p);
                p.computeBounds(this.bounds, true);
                this.bounds.bottom += padding;
            }
            else
            {
                final int line = layout.getLineForOffset(this.edit.getSelectionStart());
                // The caret x is clamped to at least 0.5.
                final float horizontal = Math.max(0.5f, layout.getPrimaryHorizontal(this.edit.getSelectionStart()) - 0.5f);
                int scrollX = this.edit.getScrollX();
                final float offset = horizontal - scrollX;
                final int visWidth = this.edit.getWidth() - this.edit.getCompoundPaddingLeft() - this.edit.getCompoundPaddingRight();
                // Picks the caret x in scrolled text coordinates. At the right edge it becomes
                // scrollX plus visWidth; at the left edge, or in the empty-text case, it stays
                // scrollX; otherwise it is the caret position. Example: scrollX 0, caret 120.5 and
                // visWidth 300 give offset 120.5 and x 120.
                if (offset >= visWidth - 1.0f) /* right */
                {
                    scrollX += visWidth;
                }
                else if (!(Math.abs(offset) <= 1.0f /* left */ ||
                    TextUtils.isEmpty(this.edit.getText()) && 1048576 - scrollX <= visWidth + 1.0f && horizontal <= 1.0f /* empty text */))
                {
                    scrollX = (int)horizontal;
                }
                this.bounds.set(scrollX, layout.getLineTop(line), scrollX, layout.getLineTop(line + 1) + padding);
            }
            // Moves from text coordinates to view coordinates by adding the left padding and the
            // top extended padding and subtracting the scroll, and floor and ceil widen the rect
            // to whole pixels. With left padding 16, the caret in the example above ends up at x
            // 136.
            final float dx = this.edit.getCompoundPaddingLeft() - this.edit.getScrollX();
            final float dy = this.edit.getExtendedPaddingTop() - this.edit.getScrollY();
            outRect.set((int)Math.floor(this.bounds.left + dx), (int)Math.floor(this.bounds.top + dy), (int)Math.ceil(this.bounds.right + dx), (int)Math.ceil(this.bounds.bottom + dy));
        }
        else
        {
            if (view != null)
            {
                outRect.set(0, 0, view.getWidth(), view.getHeight());
            }
            else
            {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}

/*
 * Connects an Android action mode to a native view. It builds the menu from the titles and itemIds
 * arrays and reports one result per mode to native code through UIView.notifyActionItemClicked,
 * keyed by the owner's nativeHandle. The result is the chosen item's id, or -1 when the mode
 * closes without a choice. The finished flag keeps a click and the destroy that follows it from
 * both reporting. Destroying the mode also clears the owner's actionMode reference.
 */
package com.app.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public final class ActionModeHandler implements App.IActionModeCallback2, ActionMode.Callback {
    /**
     * Left, top, right and bottom, in the order Rect.set takes them; null makes the whole view the
     * content area.
     */
    public final int[] contentRect;
    public final int[] itemIds;
    public final String[] titles;
    public final UIView owner;
    /**
     * Set once a result has been reported, and never reset here, so one handler reports at most
     * once.
     */
    public boolean finished;

    public ActionModeHandler(UIView owner, String[] titles, int[] itemIds, int[] contentRect) {
        this.owner = owner;
        this.titles = titles;
        this.itemIds = itemIds;
        this.contentRect = contentRect;
    }

    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if(!this.finished) {
            UIView.notifyActionItemClicked(itemId, this.owner.nativeHandle);
            this.finished = true;
        }

        // Finishing the mode leads to onDestroyActionMode, which sees finished already true and
        // does not add a -1 report.
        mode.finish();
        return true;
    }

    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // titles and itemIds are parallel arrays; itemIds must be at least as long as titles or
        // indexing throws.
        for(int i = 0; i < this.titles.length; ++i) {
            menu.add(Menu.NONE, this.itemIds[i], Menu.NONE, this.titles[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        return true;
    }

    public final void onDestroyActionMode(ActionMode mode) {
        // Closing without a chosen item is reported as -1
        if(!this.finished) {
            UIView.notifyActionItemClicked(-1, this.owner.nativeHandle);
            this.finished = true;
        }

        // Runs whether or not a report was sent, so the owner's reference is dropped on every
        // destroy.
        this.owner.actionMode = null;
    }

    public final void onGetContentRect(ActionMode mode, View view, Rect rect) {
        if(this.contentRect != null) {
            rect.set(this.contentRect[0], this.contentRect[1], this.contentRect[2], this.contentRect[3]);
        } else if(view != null) {
            rect.set(0, 0, view.getWidth(), view.getHeight());
        } else {
            rect.set(0, 0, 0, 0);
        }

    }

    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}

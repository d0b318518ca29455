/*
 * Forwards taps on the popup's overflow list to the OverflowPopup's menuItemClickListener. The
 * item is looked up at the tapped position in the list view's adapter. Taps are ignored when no
 * listener is set, and the listener's result is discarded.
 */
package com.app.mobile;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final OverflowPopup owner;
    public final PopupOverflowListView listView;

    public MenuItemClickListener(OverflowPopup owner, PopupOverflowListView listView) {
        this.owner = owner;
        this.listView = listView;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MenuItem item = (MenuItem)this.listView.getAdapter().getItem(position);
        MenuItem.OnMenuItemClickListener listener = this.owner.menuItemClickListener;
        if(listener != null) {
            listener.onMenuItemClick(item);
        }

    }
}

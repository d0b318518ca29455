/*
 * Adapts an OverflowPopup's menu items for its list. Each item is either icon-only or text, as
 * decided by MenuPopupController.isIconOnly. The owner's menuOwner builds the row at the popup's
 * overflow width.
 */
package com.app.mobile;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public final class MenuItemAdapter extends ArrayAdapter {
    public final OverflowPopup owner;

    public MenuItemAdapter(OverflowPopup owner, Context context) {
        super(context, 0);
        this.owner = owner;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        TrustChainValidator viewHelper = this.owner.menuOwner;
        MenuItem item = (MenuItem)this.getItem(position);
        int width = this.owner.overflowSize.width;
        if(MenuPopupController.isIconOnly(item)) {
            return viewHelper.bindImageItem(item, width, convertView);
        }

        return viewHelper.bindTextItem(item, width, convertView);
    }

    /**
     * Two types match the values 0 and 1 returned below, so a recycled convertView always comes
     * from a row of the same kind.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    public final int getItemViewType(int position) {
        MenuItem item = (MenuItem)this.getItem(position);
        byte viewType;
        if(MenuPopupController.isIconOnly(item)) {
            viewType = 1;
        } else {
            viewType = 0;
        }

        return viewType;
    }
}

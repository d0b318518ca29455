package com.app.mobile;

import android.graphics.Rect;
import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Rect newBounds;
    public final Rect oldBounds;

    public final MenuPopupController owner;

    public LayoutChangeListener(MenuPopupController owner) {
        this.owner = owner;
        this.newBounds = new Rect();
        this.oldBounds = new Rect();
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect newBounds = this.newBounds;
        newBounds.set(left, top, right, bottom);
        Rect oldBounds = this.oldBounds;
        oldBounds.set(oldLeft, oldTop, oldRight, oldBottom);
        OverflowPopup popup = owner.popupView;
        if (popup.isShowing() && !newBounds.equals(oldBounds)) {
            owner.dirty = true;
            if (popup.isShowing()) {
                owner.updatePopup();
            }
        }
    }
}

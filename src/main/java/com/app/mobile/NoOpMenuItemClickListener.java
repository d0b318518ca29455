package com.app.mobile;

import android.view.MenuItem;

public final class NoOpMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}

package com.app.mobile;

import android.view.MenuItem;

public final class ActionModeCallback implements androidx.appcompat.view.menu.MenuBuilder.Callback {
	public final PositionTracker host;

	public ActionModeCallback(PositionTracker tracker) {
		host = tracker;
	}

	@Override
	public final void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder actionMenu) {
	}

	@Override
	public final boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder actionMenu, MenuItem item) {
		return host.actionMode.callback.onActionItemClicked(host, item);
	}
}

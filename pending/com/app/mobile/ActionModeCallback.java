package com.app.mobile;

import android.view.MenuItem;

public final class ActionModeCallback implements menu.MenuCallback {
	public final PositionTracker host;

	public ActionModeCallback(PositionTracker tracker) {
		host = tracker;
	}

	@Override
	public final void onMenuModeChange(menu.ActionMenu actionMenu) {
	}

	@Override
	public final boolean onMenuItemSelected(menu.ActionMenu actionMenu, MenuItem item) {
		return host.actionMode.callback.onActionItemClicked(host, item);
	}
}

package com.app.mobile;

import android.view.MenuItem;

public final class MenuItemClickListener2 implements MenuItem.OnMenuItemClickListener {
	public final PositionTracker host;

	public MenuItemClickListener2(PositionTracker tracker) {
		host = tracker;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return host.menuBuilder.performItemAction(item, null, 0);
	}
}

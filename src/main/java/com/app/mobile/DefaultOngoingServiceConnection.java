package com.app.mobile;

import android.content.DialogInterface;

public final class DefaultOngoingServiceConnection implements DialogInterface.OnClickListener {
	public final String[] permissions;
	public final int requestCode;

	public DefaultOngoingServiceConnection(int i, String[] strings) {
		permissions = strings;
		requestCode = i;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		App.sActivity.requestPermissions(permissions, requestCode);
	}
}

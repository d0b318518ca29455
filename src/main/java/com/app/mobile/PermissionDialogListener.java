package com.app.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {

	public final int action;

	public final long requestId;

	public PermissionDialogListener(long id, int mode) {
		action = mode;
		requestId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0: {
				ChannelSpec channelSpec = new ChannelSpec(requestId);
	
				App.pendingPermissionRequests.add(channelSpec);
	
				try {
					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
	
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("package:" + App.sActivity.getApplicationContext().getPackageName()));
					App.sActivity.startActivityForResult(intent, 9500);
				} catch (Exception ignored) {
					// fall back to the general all-files access settings screen
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					App.sActivity.startActivityForResult(intent, 9500);
				}
				return;
			}

			case 1:
			default: {
				// report the permission as not granted
				App.externalStorageGranted = false;
				App.NativeOnPermission(requestId, false);
				return;
			}
		}
	}
}

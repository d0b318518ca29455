/*
 * Dialog button handler that opens the device's permission editor activity for this app, passing
 * the app's uid and package name, and then cancels the dialog.
 */
package com.app.mobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

public final class MiuiPermissionClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public MiuiPermissionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_package_uid", Process.myUid());
        intent.putExtra("extra_pkgname", this.activity.getPackageName());
        // The new-task flag lets an activity from another package start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        dialog.cancel();
    }
}

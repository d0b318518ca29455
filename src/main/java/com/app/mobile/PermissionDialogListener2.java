/*
 * Handles the buttons of permission dialogs; the action code picks the behaviour and how the
 * stored task is cast. Action 0 (deny) clears the stored answers for the requested permissions,
 * reports the refusal to native code and to the optional callback, and drops the pending request.
 * Action 1 (allow) asks the system for the permissions with the request's code. Any other action
 * finishes the App held as a MultiTaskRunnable payload.
 */
package com.app.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;


public final class PermissionDialogListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final Runnable task;

    public PermissionDialogListener2(Runnable task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // task must be a PermissionRequest for actions 0 and 1 and a MultiTaskRunnable for any
        // other action, or the cast throws.
        switch (this.action) {
            case 0: {
                final PermissionRequest permissionRequest = (PermissionRequest)this.task;
                final String[] permissions = permissionRequest.permissions;
                final SharedPreferences.Editor editor = App.sActivity.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE).edit();
                for (int length = permissions.length, i = 0; i < length; ++i) {
                    editor.remove(permissions[i]);
                }
                // commit writes synchronously, so the removals are stored before native code is
                // told.
                editor.commit();
                App.NativeOnPermission(permissionRequest.nativeId, false);
                // Removed by its key, so the request is no longer pending once refused.
                App.pendingPermissionRequests.remove(permissionRequest.requestKey);
                if (permissionRequest.callback != null) {
                    permissionRequest.callback.accept(false);
                }
                return;
            }
            case 1: {
                final PermissionRequest permissionRequest = (PermissionRequest)this.task;
                // The answer arrives later through the activity's permission-result callback,
                // carrying this request code.
                App.sActivity.requestPermissions(permissionRequest.permissions, permissionRequest.requestCode);
                return;
            }
            default: {
                ((App)((MultiTaskRunnable)this.task).payload).finish();
                return;
            }
        }
    }
}

/*
 * Runs a UI-thread action chosen by code: 0 runs the task for the handle, 1 runs its pending task,
 * and any other value shows a non-cancelable permission dialog.
 */
package com.app.mobile;

import android.app.AlertDialog;

public final class UiActionRunnable implements Runnable
{
    public final long handle;

    public final int action;

    public UiActionRunnable(final long handle, final int action)
    {
        this.action = action;
        this.handle = handle;
    }

    @Override
    public void run()
    {
        switch (this.action)
        {
        case 0:
            UIThread.runTask(this.handle);
            break;
        case 1:
            UIThread.runPendingTask(this.handle);
            break;
        default:
            {
                final int requestCode = App.sPermissionRequestCode;
                final String rationale = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_EXTERNAL_STORAGE");
                // The dialog text comes from native string resources by key. Both buttons get a
                // PermissionDialogListener with the same handle, 0 for the positive button and 1
                // for the negative one.
                final AlertDialog.Builder builder = new AlertDialog.Builder(App.sActivity);
                builder.setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                .setMessage(rationale).setPositiveButton(Utils.NativeLoadString("IDS_SETTINGS"), new PermissionDialogListener(this.handle, 0))
                .setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), new PermissionDialogListener(this.handle, 1)).setCancelable(false).create().show();
            }
            break;
        }
    }
}

/*
 * Bundles one permission prompt: the message, the permissions, the request code, the native id,
 * the key into the pending map and an optional result callback. Running it shows a dialog whose
 * Allow and Deny buttons pass this same object to PermissionDialogListener2 with actions 1 and 0.
 */
package com.app.mobile;

import android.app.AlertDialog;

import java.util.function.Consumer;

public final class PermissionRequest implements Runnable {
    public final String message;
    public final String[] permissions;
    public final int requestCode;
    public final long nativeId;
    public final PermissionEntry requestKey;
    public final Consumer callback;

    public PermissionRequest(String message, String[] permissions, int requestCode, long nativeId, PermissionEntry requestKey, Consumer callback) {
        this.message = message;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.nativeId = nativeId;
        this.requestKey = requestKey;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The dialog is not cancelable, so it closes only when one of its two buttons is pressed.
        new AlertDialog.Builder(App.sActivity).setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2")).setMessage(this.message).setPositiveButton(Utils.NativeLoadString("IDS_ALLOW"), new PermissionDialogListener2(this, 1)).setNegativeButton(Utils.NativeLoadString("IDS_DENY"), new PermissionDialogListener2(this, 0)).setCancelable(false).create().show();
    }
}

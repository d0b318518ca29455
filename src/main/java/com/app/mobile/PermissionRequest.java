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

    public PermissionRequest(String str, String[] strArr, int i, long j, PermissionEntry permissionEntry, Consumer consumer) {
        this.message = str;
        this.permissions = strArr;
        this.requestCode = i;
        this.nativeId = j;
        this.requestKey = permissionEntry;
        this.callback = consumer;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(App.sActivity).setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2")).setMessage(this.message).setPositiveButton(Utils.NativeLoadString("IDS_ALLOW"), new PermissionDialogListener2(this, 1)).setNegativeButton(Utils.NativeLoadString("IDS_DENY"), new PermissionDialogListener2(this, 0)).setCancelable(false).create().show();
    }
}

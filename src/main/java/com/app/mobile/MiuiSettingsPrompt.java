package com.app.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks once to open MIUI's permission settings (show when locked, start in background). The same dialog is
 * case 4 of the R8-merged androidx.activity.p_2, which stays out of the build (see README).
 */
public final class MiuiSettingsPrompt implements Runnable {
    public final Activity activity;
    public final String text;

    public MiuiSettingsPrompt(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity).setTitle(Utils.NativeLoadString("IDS_PERMISSION_TITLE2"))
                .setMessage(text)
                .setPositiveButton(Utils.NativeLoadString("IDS_SETTINGS"), new MiuiPermissionClickListener(activity))
                .setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), new NoOpClickListener())
                .create().show();
        activity.getSharedPreferences("MiuiHelper", Context.MODE_PRIVATE).edit().putBoolean("SettingsShown", true).apply();
    }
}

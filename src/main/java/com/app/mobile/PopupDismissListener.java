/*
 * Calls NfcNdefTagManager.shutDownActiveScanning whenever the popup window it is registered on is
 * dismissed.
 */
package com.app.mobile;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public PopupDismissListener() {
    }

    @Override
    public final void onDismiss() {
        NfcNdefTagManager.shutDownActiveScanning();
    }
}

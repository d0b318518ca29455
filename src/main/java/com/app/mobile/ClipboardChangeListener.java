package com.app.mobile;

import android.content.ClipboardManager;

public final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    @Override
    public final void onPrimaryClipChanged() {
        Clipboard.NativeOnClipboardChange();
    }
}

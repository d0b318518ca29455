/*
 * Listens for window inset changes and rebuilds SafeAreaInsets for app. Only when the result
 * differs from app.visibleArea does it store the new value and report its sizes to native code.
 */
package com.app.mobile;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class CallEventType implements OnApplyWindowInsetsListener
{
    public final App app;

    public CallEventType(final App app) {
        super();
        this.app = app;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
        final SafeAreaInsets area = new SafeAreaInsets(this.app, insets);
        if (!this.app.visibleArea.equals(area)) {
            this.app.visibleArea = area;
            App.NativeOnDesktopVisibleAreaChanged(area.getWidth(), area.getHeight(), area.getLeft(), area.getTop(), area.getRight(), area.getBottom(), area.getImeInset());
        }
        return WindowInsetsCompat.CONSUMED;
    }
}

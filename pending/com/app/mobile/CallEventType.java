/*
 * Listens for window inset changes and rebuilds SafeAreaInsets for app. Only when the result
 * differs from app.visibleArea does it store the new value and report its sizes to native code.
 */
package com.app.mobile;

import android.view.View;

public final class CallEventType implements n0.q_2
{
    public final App app;

    public CallEventType(final App app) {
        super();
        this.app = app;
    }

    @Override
    public n0.k1_2 p(final View view, final n0.k1_2 insets) {
        final SafeAreaInsets area = new SafeAreaInsets(this.app, insets);
        if (!this.app.visibleArea.equals(area)) {
            this.app.visibleArea = area;
            App.NativeOnDesktopVisibleAreaChanged(area.width, area.height, area.imeInset, area.left, area.top, area.right, area.bottom);
        }
        return n0.k1_2.b;
    }
}

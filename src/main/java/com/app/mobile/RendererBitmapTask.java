package com.app.mobile;

import android.graphics.Bitmap;

/**
 * Shows the rebuilt remote screen on its renderer view (posted to the UI thread by DesktopPacketTask). The same
 * code is kind 1 of the R8-merged androidx.activity.p_2, which stays out of the build (see README).
 */
public final class RendererBitmapTask implements Runnable {
    public final UIRTCScreenRendererView view;
    public final Bitmap bitmap;

    public RendererBitmapTask(UIRTCScreenRendererView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.setContentImage(bitmap);
    }
}

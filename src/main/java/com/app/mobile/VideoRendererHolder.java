/*
 * Plain holder for a screen renderer, a frame buffer stream and the last bitmap frame, which
 * starts as null.
 */
package com.app.mobile;

import android.graphics.Bitmap;

public final class VideoRendererHolder {
    public UIRTCScreenRendererView renderer;
    public FrameBuffer stream;
    public Bitmap frame = null;
}

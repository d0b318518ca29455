/*
 * Host view of a video call track: holds a SizedVideoRenderer, which calls refreshView() (through
 * ActionRunnable, on the UI thread) when the rotated frame size changes. The renderer is then
 * laid out again at the frame's aspect ratio, centred in this view.
 */
package com.app.mobile;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.webrtc.Size;

public class UIRTCVideoRendererView extends FrameLayout {
    public UIRTCVideoRendererView(Context context) {
        super(context);
    }

    public void refreshView() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Size size = child instanceof SizedVideoRenderer ? ((SizedVideoRenderer) child).getSize() : null;
            if (size == null || size.width <= 0 || size.height <= 0 || width <= 0 || height <= 0) {
                child.layout(0, 0, width, height);
                continue;
            }
            float scale = Math.min(width / (float) size.width, height / (float) size.height);
            int w = Math.round(size.width * scale);
            int h = Math.round(size.height * scale);
            int x = (width - w) / 2;
            int y = (height - h) / 2;
            child.layout(x, y, x + w, y + h);
        }
    }
}

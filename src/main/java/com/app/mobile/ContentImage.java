/*
 * Image content of a UIView. The bitmap is drawn into the view's box (less padding) as a
 * nine-patch when patchData holds a chunk (UIView.doSync builds it), else by the content mode,
 * with an optional tint.
 * Content modes are the engine's numbers; read here in the order 0 stretch, 1 aspect fit,
 * 2 aspect fill, 3 stretch, 4 center, 5 top, 6 bottom, 7 left, 8 right, 9 top left, 10 top right,
 * 11 bottom left, 12 bottom right; any other (the splash uses 13) draws aspect fit.
 */
package com.app.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;

public final class ContentImage {
    public Bitmap bitmap;
    public ByteBuffer patchData;
    public Rect padding;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final RectF box = new RectF();
    public final RectF target = new RectF();
    public final Rect patchRect = new Rect();

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas, int width, int height, int contentMode, PorterDuffColorFilter tint, int offset) {
        Bitmap bmp = this.bitmap;
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        Rect pad = this.padding;
        RectF box = this.box;
        box.set(offset, offset, offset + width, offset + height);
        if (pad != null) {
            box.left += pad.left;
            box.top += pad.top;
            box.right -= pad.right;
            box.bottom -= pad.bottom;
        }
        if (box.width() <= 0 || box.height() <= 0) {
            return;
        }
        this.paint.setColorFilter(tint);
        if (this.patchData != null) {
            box.round(this.patchRect);
            new NinePatch(bmp, this.patchData.array(), null).draw(canvas, this.patchRect, this.paint);
            return;
        }
        float bw = bmp.getWidth();
        float bh = bmp.getHeight();
        RectF dst = this.target;
        switch (contentMode) {
            case 0:
            case 3:
                dst.set(box);
                break;
            case 2: {
                float scale = Math.max(box.width() / bw, box.height() / bh);
                place(dst, box, bw * scale, bh * scale, 0.5f, 0.5f);
                break;
            }
            case 4: place(dst, box, bw, bh, 0.5f, 0.5f); break;
            case 5: place(dst, box, bw, bh, 0.5f, 0f); break;
            case 6: place(dst, box, bw, bh, 0.5f, 1f); break;
            case 7: place(dst, box, bw, bh, 0f, 0.5f); break;
            case 8: place(dst, box, bw, bh, 1f, 0.5f); break;
            case 9: place(dst, box, bw, bh, 0f, 0f); break;
            case 10: place(dst, box, bw, bh, 1f, 0f); break;
            case 11: place(dst, box, bw, bh, 0f, 1f); break;
            case 12: place(dst, box, bw, bh, 1f, 1f); break;
            default: {
                float scale = Math.min(box.width() / bw, box.height() / bh);
                place(dst, box, bw * scale, bh * scale, 0.5f, 0.5f);
                break;
            }
        }
        int save = canvas.save();
        canvas.clipRect(box);
        canvas.drawBitmap(bmp, null, dst, this.paint);
        canvas.restoreToCount(save);
    }

    // Puts a w x h rect in box, aligned by fractions of the free space (0 start, 0.5 centre, 1 end)
    public static void place(RectF dst, RectF box, float w, float h, float alignX, float alignY) {
        float left = box.left + (box.width() - w) * alignX;
        float top = box.top + (box.height() - h) * alignY;
        dst.set(left, top, left + w, top + h);
    }
}

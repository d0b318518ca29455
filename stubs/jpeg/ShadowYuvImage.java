// Stand-in for android.graphics.YuvImage's native JPEG encoder, which the host lacks: a Robolectric
// shadow that converts the NV21 data to RGB with the full-range BT.601 (JFIF) formula, crops it to
// the given rectangle and writes it through Bitmap.compress.
package jpeg;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = real.getYuvData();
        int[] strides = real.getStrides();
        int lumaStride = strides == null ? real.getWidth() : strides[0];
        int chromaStride = strides == null ? real.getWidth() : strides[1];
        int chromaOffset = lumaStride * real.getHeight();
        int width = rectangle.width();
        int height = rectangle.height();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            int y = rectangle.top + row;
            for (int column = 0; column < width; column++) {
                int x = rectangle.left + column;
                int chroma = chromaOffset + (y / 2) * chromaStride + (x / 2) * 2;
                float luma = data[y * lumaStride + x] & 0xFF;
                float v = (data[chroma] & 0xFF) - 128;
                float u = (data[chroma + 1] & 0xFF) - 128;
                pixels[row * width + column] = 0xFF000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344136f * u - 0.714136f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}

package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The engine's 2-D drawing through GraphicsImpl's @Keep methods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsImplTest {
    @Test
    public void drawsIntoANewImageWithTheBrushAndMatrix() {
        GraphicsImpl g = GraphicsImpl.create(10, 10);
        g.setBrush(Color.RED);
        g.translate(5f, 0f);
        assertArrayEquals(new float[] {1f, 0f, 0f, 1f, 5f, 0f}, g.getMatrix(), 0f);
        g.fillRect(0, 0, 5, 10);
        Bitmap image = g.getBitmap();
        g.free();

        assertEquals(0, image.getPixel(2, 5));
        assertEquals(Color.RED, image.getPixel(7, 5));
    }

    @Test
    public void setClipOnACurrentPlatformReplacesTheClipOfARestoredIntersect() {
        // The platform refuses REPLACE for apps that target P or later, as this one does.
        int version = ReflectionHelpers.getStaticField(Canvas.class, "sCompatibilityVersion");
        setCanvasCompatibilityVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
        try {
            GraphicsImpl g = GraphicsImpl.create(10, 10);
            g.setBrush(Color.BLUE);
            g.save();
            g.intersectClip(0, 0, 2, 2);
            g.restore();
            g.setClip(5, 5, 10, 10);
            g.fillRect(0, 0, 10, 10);
            Bitmap image = g.getBitmap();
            g.free();

            assertEquals(0, image.getPixel(1, 1));
            assertEquals(Color.BLUE, image.getPixel(7, 7));
        } finally {
            setCanvasCompatibilityVersion(version);
        }
    }

    private static void setCanvasCompatibilityVersion(int version) {
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
                ReflectionHelpers.ClassParameter.from(int.class, version));
    }

    @Test
    public void imageJobsRotateScaleAndGray() {
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap rotated = GraphicsImpl.rotateImage(source, 90f);
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());

        Bitmap scaled = GraphicsImpl.scaleImage(source, 2.5f);
        assertEquals(10, scaled.getWidth());
        assertEquals(5, scaled.getHeight());

        int gray = GraphicsImpl.convertImageToGrayScale(source).getPixel(1, 1);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));

        assertEquals(24, GraphicsImpl.getColorDepth(GraphicsImpl.setColorDepth(source, 24)));
    }

    @Test
    public void pathsTransformAndAnswerHitTests() {
        Path path = GraphicsImpl.createPath();
        path.addRect(0f, 0f, 10f, 10f, Path.Direction.CW);
        GraphicsImpl.transform(path, 1f, 0f, 0f, 1f, 100f, 0f);
        assertTrue(GraphicsImpl.pathContainsPoint(path, 105f, 5f));
        assertFalse(GraphicsImpl.pathContainsPoint(path, 5f, 5f));
        assertEquals(110f, GraphicsImpl.computeBounds(path, 2f, 0f, 0f, 1f, 0f, 0f).right / 2f, 0f);
    }

    @Test
    public void hitTestFollowsARoundPathNotItsBounds() {
        Path oval = GraphicsImpl.createPath();
        oval.addOval(0f, 0f, 100f, 100f, Path.Direction.CW);
        assertTrue(GraphicsImpl.pathContainsPoint(oval, 50f, 50f));
        assertFalse(GraphicsImpl.pathContainsPoint(oval, 5f, 5f));
    }

    @Test
    public void serifFontsAreUpright() {
        assertEquals(Typeface.NORMAL, GraphicsImpl.createFont("sans-serif", false, true).getStyle());
        assertEquals(Typeface.BOLD, GraphicsImpl.createFont("sans-serif", true, true).getStyle());
    }
}

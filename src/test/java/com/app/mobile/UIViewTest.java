package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.e1c.mobile.anim.AnimationSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's view tree: UIView.create and the IView calls it makes on the views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIViewTest {
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
    }

    @After
    public void tearDown() {
        App.sActivity = null;
    }

    /** The engine's doSync with interactivity, colors, bounds, position, alpha and scale set. */
    static void syncGeometry(IView view, int background, int border, int borderWidth, float width, float height,
            float x, float y, float alpha, float scale) {
        view.doSync(true, true, true, true, true, border, borderWidth, false, 0f, true, background,
                true, 0f, 0f, width, height, true, x, y, true, alpha, true, scale, scale, false, 0f,
                false, false, 0f, 0f, 0f, 0f, false, null, null, false, 0, 0, 0, 0, 0, false, 0, 0, 0, 0,
                false, 0, false, false, false, 0f, 0, false, false);
    }

    /** The engine's doSync with only the content image (or frames), its padding and content mode. */
    static void syncContent(IView view, Object content, int[] frameTimes, int padding, int contentMode) {
        view.doSync(false, false, false, false, false, 0, 0, false, 0f, false, 0,
                false, 0f, 0f, 0f, 0f, false, 0f, 0f, false, 0f, false, 0f, 0f, false, 0f,
                false, false, 0f, 0f, 0f, 0f, true, content, frameTimes, false, 0, padding, padding, padding,
                padding, false, 0, 0, 0, 0, true, contentMode, false, false, false, 0f, 0, false, false);
    }

    static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void createdViewTakesTheSyncedPropertiesAndLaysItselfOut() {
        UIView view = (UIView) UIView.create(0x1234L);
        assertEquals(0x1234L, view.getNativeView());

        syncGeometry(view, Color.RED, Color.BLUE, 2, 100f, 40f, 60f, 30f, 0.5f, 2f);
        RectF bounds = new RectF();
        view.getBounds(bounds);
        assertEquals(new RectF(0f, 0f, 100f, 40f), bounds);
        PointF position = new PointF();
        view.getPosition(position);
        assertEquals(new PointF(60f, 30f), position);
        assertEquals(Color.RED, view.getBackgroundColor());
        assertEquals(Color.BLUE, view.getBorderColor());
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(2f, view.getScaleX(), 0f);
        assertEquals(2f, view.getScaleY(), 0f);
        assertTrue(view.interactive);
        assertNull("changes apply at once: no animation left running", view.getAnimation());

        view.applyLayout();
        assertEquals(100, view.getWidth());
        assertEquals(40, view.getHeight());
        // the position is the view's centre
        assertEquals(10f, view.getTranslationX(), 0f);
        assertEquals(10f, view.getTranslationY(), 0f);

        view.syncHourglass(true, 45f);
        assertEquals(45f, view.getRotation(), 0f);
    }

    @Test
    public void doSyncChildrenOrdersChildrenAndDropsTheRest() {
        UIView parent = new UIView(App.sActivity);
        UIView a = new UIView(App.sActivity);
        UIView b = new UIView(App.sActivity);
        UIView c = new UIView(App.sActivity);
        View plain = new View(App.sActivity);
        parent.doSyncChildren(new IView[] {a, b, c});
        parent.addView(plain);

        parent.doSyncChildren(new IView[] {c, a});
        assertEquals(2, parent.getChildCount());
        assertSame(c, parent.getChildAt(0));
        assertSame(a, parent.getChildAt(1));
        assertNull(b.getParent());
        assertNull(plain.getParent());
    }

    @Test
    public void detachNativeForgetsTheHandleAndLeavesTheParent() {
        FrameLayout parent = new FrameLayout(App.sActivity);
        UIView view = (UIView) UIView.create(7L);
        parent.addView(view);
        view.detachNative();
        assertEquals(0L, view.getNativeView());
        assertNull(view.getParent());
    }

    @Test
    public void enabledOnlyWhenInteractiveUpToTheContentRoot() {
        UIView root = new UIView(App.sActivity);
        UIView child = new UIView(App.sActivity);
        root.doSyncChildren(new IView[] {child});
        new FrameLayout(App.sActivity).addView(root);
        root.enabledFallback = true;
        syncGeometry(root, 0, 0, 0, 10f, 10f, 5f, 5f, 1f, 1f);
        syncGeometry(child, 0, 0, 0, 10f, 10f, 5f, 5f, 1f, 1f);
        assertTrue(child.isEnabledRecursive());

        syncGeometry(root, 0, 0, 0, 10f, 10f, 5f, 5f, 0.05f, 1f);
        assertFalse("a nearly transparent parent disables its children", child.isEnabledRecursive());
    }

    @Test
    public void drawsBackgroundBorderAndContentImage() {
        UIView view = new UIView(App.sActivity);
        syncGeometry(view, Color.RED, Color.BLUE, 2, 20f, 20f, 10f, 10f, 1f, 1f);
        syncContent(view, solid(Color.GREEN), null, 6, 0);
        view.applyLayout();
        Bitmap out = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));

        assertEquals(Color.BLUE, out.getPixel(0, 10));
        assertEquals(Color.RED, out.getPixel(4, 10));
        assertEquals(Color.GREEN, out.getPixel(10, 10));
    }

    @Test
    public void frameContentPlaysAsALoopingAnimationUntilReplaced() {
        UIView view = new UIView(App.sActivity);
        Bitmap first = solid(Color.GREEN);
        syncContent(view, new Bitmap[] {first, solid(Color.RED)}, new int[] {100, 200}, 0, 1);
        assertSame(first, view.contentImage.bitmap);
        Animation animation = view.getAnimation();
        assertTrue(animation instanceof AnimationSet);
        assertEquals(AnimationSet.FLAG_FRAMES, ((AnimationSet) animation).activeFlags & 255);

        Bitmap still = solid(Color.BLUE);
        syncContent(view, still, null, 0, 1);
        assertNull(view.getAnimation());
        assertSame(still, view.contentImage.bitmap);
    }
}

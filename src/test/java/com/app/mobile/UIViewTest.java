package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The engine's view tree: UIView.create and the IView calls it makes on the views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UIViewTest.ShadowUIViewNative.class)
public class UIViewTest {
    /** Records the ends of animations reported to the engine. */
    @Implements(className = "com.app.mobile.UIView", isInAndroidSdk = false)
    public static class ShadowUIViewNative extends ShadowViewGroup {
        static final List<String> ends = new ArrayList<>();

        @Implementation
        protected static void NativeOnAnimationEnd(long handle, boolean finished) {
            ends.add(handle + " " + finished);
        }
    }

    @Before
    public void setUp() {
        ShadowUIViewNative.ends.clear();
        // one animation frame per 10 ms that the clock advances
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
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

    static void runFrames(int millis) {
        for (int t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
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
    public void engineAnimationPassesThroughIntermediateValuesAndReportsItsEnd() {
        UIView view = (UIView) UIView.create(0x1234L);
        syncGeometry(view, Color.BLACK, Color.BLACK, 1, 100f, 40f, 50f, 20f, 0f, 1f);
        AnimationSet.beginAnimations(300, 3, 77L);
        syncGeometry(view, Color.WHITE, Color.WHITE, 1, 200f, 80f, 150f, 120f, 1f, 3f);
        view.syncHourglass(true, 90f);
        AnimationSet.commitAnimations();

        runFrames(150);
        RectF bounds = new RectF();
        view.getBounds(bounds);
        assertTrue(bounds.right > 100f && bounds.right < 200f);
        assertTrue(view.positionX > 50f && view.positionX < 150f);
        assertTrue(view.getAlpha() > 0f && view.getAlpha() < 1f);
        assertTrue(Color.red(view.getBackgroundColor()) > 0 && Color.red(view.getBackgroundColor()) < 255);
        assertTrue(Color.red(view.getBorderColor()) > 0 && Color.red(view.getBorderColor()) < 255);
        for (Animation child : ((AnimationSet) view.getAnimation()).getAnimations()) {
            if (child instanceof ScaleAnimation) {
                assertTrue(((ScaleAnimation) child).currentScaleX > 1f && ((ScaleAnimation) child).currentScaleX < 3f);
            } else if (child instanceof PivotRotationAnimation) {
                float angle = ((PivotRotationAnimation) child).currentAngle;
                assertTrue(angle > 0f && angle < 90f);
            }
        }
        assertTrue(ShadowUIViewNative.ends.isEmpty());

        runFrames(300);
        view.getBounds(bounds);
        assertEquals(new RectF(0f, 0f, 200f, 80f), bounds);
        assertEquals(new PointF(150f, 120f), new PointF(view.positionX, view.positionY));
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(Color.WHITE, view.getBackgroundColor());
        assertEquals(Color.WHITE, view.getBorderColor());
        assertEquals(3f, view.getScaleX(), 0f);
        assertEquals(90f, view.getRotation(), 0f);
        // one end per animated property: border, background, bounds, position, alpha, scale, rotation
        assertEquals(Collections.nCopies(7, "77 true"), ShadowUIViewNative.ends);
        assertNull(view.getAnimation());
    }

    @Test
    public void frameContentPlaysThroughFrameAnimationUntilReplaced() {
        UIView view = new UIView(App.sActivity);
        Bitmap first = solid(Color.GREEN);
        Bitmap second = solid(Color.RED);
        syncContent(view, new Bitmap[] {first, second}, new int[] {100, 200}, 0, 1);
        assertSame(first, view.contentImage.bitmap);
        runFrames(150);
        assertSame(second, view.contentImage.bitmap);
        assertTrue(((AnimationSet) view.getAnimation()).getAnimations().get(0) instanceof FrameAnimation);

        Bitmap still = solid(Color.BLUE);
        syncContent(view, still, null, 0, 1);
        assertNull(view.getAnimation());
        assertSame(still, view.contentImage.bitmap);
    }
}

package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's context menu on a UIView (showContextMenu) shown as App's floating toolbar
 * (startActionModeFor, PositionTracker, MenuPopupController, OverflowPopup), and UIView's touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatingToolbarTest.ShadowUIViewNative.class)
public class FloatingToolbarTest {
    /** Records UIView's reports to the engine. */
    @Implements(className = "com.app.mobile.UIView", isInAndroidSdk = false)
    public static class ShadowUIViewNative extends ShadowViewGroup {
        static final List<String> notices = new ArrayList<>();
        static float touchX;
        static float touchY;

        @Implementation
        protected static void NativeActionItemClicked(long nativeView, int itemId) {
            notices.add("item " + nativeView + " " + itemId);
        }

        @Implementation
        protected static void NativeOnTouchEvent(long nativeView, int action, long eventTime, int pointerId,
                int pointerCount, int[] ids, float[] xs, float[] ys, boolean flag) {
            notices.add("touch " + nativeView + " " + action);
            touchX = xs[0];
            touchY = ys[0];
        }
    }

    private App app;
    private UIView view;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        UIThread.executor = null;
        ShadowUIViewNative.notices.clear();
        app = Robolectric.buildActivity(App.class).setup().get();
        UIView root = (UIView) UIView.create(1L);
        view = (UIView) UIView.create(0x77L);
        root.doSyncChildren(new IView[] {view});
        UIViewTest.syncGeometry(root, 0, 0, 0, 400f, 600f, 200f, 300f, 1f, 1f);
        UIViewTest.syncGeometry(view, 0, 0, 0, 100f, 40f, 150f, 220f, 1f, 1f);
        App.show(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (app.actionMode != null) {
            app.finishActionMode();
        }
        if (UIThread.executor != null) {
            UIThread.executor.shutdownNow();
        }
    }

    /** Lets the anchor be drawn and the toolbar settle where its content rect is (it shows once moves stop). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> buttonTexts(OverflowPopup popup) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < popup.collapsedButton.getChildCount(); i++) {
            texts.add(((Button) popup.collapsedButton.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void contextMenuShowsItsItemsAndReportsTheChosenOne() {
        view.showContextMenu(new String[] {"Copy", "Paste"}, new int[] {11, 12}, new int[] {10, 10, 90, 30});
        settle();
        assertNotNull(view.actionMode);
        assertSame(app.actionMode, view.actionMode);
        OverflowPopup popup = app.popupController.popupView;
        assertTrue(popup.isShowing());
        assertTrue(popup.popupWindow.isShowing());
        assertEquals(List.of("Copy", "Paste"), buttonTexts(popup));
        assertNull("all items fit: no overflow list", popup.overflowSize);

        popup.collapsedButton.getChildAt(1).performClick();
        assertEquals(List.of("item 119 12"), ShadowUIViewNative.notices);
        assertNull(app.actionMode);
        assertNull(view.actionMode);
        assertTrue(popup.dismissed);
    }

    @Test
    public void itemsThatDoNotFitGoToTheOverflowList() {
        String[] titles = new String[8];
        int[] ids = new int[8];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "Menu item number " + i;
            ids[i] = i;
        }
        view.showContextMenu(titles, ids, new int[] {10, 10, 90, 30});
        settle();
        OverflowPopup popup = app.popupController.popupView;
        int shown = popup.collapsedButton.getChildCount();
        assertTrue(shown >= 1 && shown < titles.length);
        assertNotNull(popup.overflowSize);
        assertEquals(titles.length - shown, popup.listView.getAdapter().getCount());
        assertEquals(titles[shown], popup.listView.getAdapter().getItem(0).toString());
        assertSame(popup.container, popup.overflowButton.getParent());
    }

    @Test
    public void touchDownElsewhereClosesTheMenuAsNoChoice() {
        view.showContextMenu(new String[] {"Copy"}, new int[] {11}, null);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3f, 4f, 0);
        assertTrue(view.onTouchEvent(down));

        assertNull(app.actionMode);
        assertEquals("item 119 -1", ShadowUIViewNative.notices.get(0));
        assertEquals("touch 119 0", ShadowUIViewNative.notices.get(1));
    }

    @Test
    public void touchesReachTheEngineInWindowCoordinates() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3f, 4f, 0);
        assertTrue(view.onTouchEvent(down));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        assertTrue("the view sits at its synced position", location[0] >= 100 && location[1] >= 200);
        assertEquals(3f + location[0], ShadowUIViewNative.touchX, 0f);
        assertEquals(4f + location[1], ShadowUIViewNative.touchY, 0f);

        view.detachNative();
        assertFalse("a view without its engine object keeps no touches", view.onTouchEvent(down));
    }

    @Test
    public void shownRootViewIsTheContentWithALightStatusBar() {
        UIView root = (UIView) view.getParent();
        assertSame(root, app.contentView);
        assertTrue(root.enabledFallback);
        assertTrue(view.isEnabledRecursive());
        assertTrue(new WindowInsetsControllerCompat(app.getWindow(), app.getWindow().getDecorView())
                .isAppearanceLightStatusBars());
    }
}

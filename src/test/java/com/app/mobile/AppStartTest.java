package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import engine.ShadowApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Records the start intent the app hands to the engine. */
    @Implements(value = Starter.class, isInAndroidSdk = false)
    public static class ShadowStarter {
        static String handed;

        @Implementation
        protected static void NativeProcessStartIntent(String action, String data, String type, boolean coldStart) {
            handed = action + " " + data + " " + coldStart;
        }
    }

    @Before
    public void setUp() {
        // CrashHandler (installed by E1cApplication) would end the test JVM with System.exit.
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        UIThread.executor = null;
        ShadowApp.librariesPresent = true;
        ShadowStarter.handed = null;
    }

    @After
    public void tearDown() {
        if (UIThread.executor != null) {
            UIThread.executor.shutdownNow();
        }
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void startsToItsFirstScreen() throws InterruptedException {
        App app = Robolectric.buildActivity(App.class).setup().get();
        assertEquals(app, App.sActivity);
        View content = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("First screen:");
        print(content, "  ");
        // The splash shows the logo asset that fits the screen best
        assertEquals(108, ((UIView) content).contentImage.bitmap.getWidth());

        idleUntil(() -> UIThread.executor != null);
        assertNotNull("AppStartupTask ran on the UI thread", UIThread.executor);
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }

    @Test
    @Config(shadows = ShadowStarter.class)
    public void aDeepLinkThatStartsTheAppReachesTheEngineOnceItRuns() throws InterruptedException {
        Robolectric.buildActivity(App.class, new Intent(Intent.ACTION_VIEW, Uri.parse("e1c://server/ib1"))).setup();
        idleUntil(() -> UIThread.executor != null);
        assertEquals("android.intent.action.VIEW e1c://server/ib1 true", ShadowStarter.handed);
    }

    @Test
    public void withoutTheEngineLibrariesShowsTheErrorDialog() throws InterruptedException {
        ShadowApp.librariesPresent = false;
        Robolectric.buildActivity(App.class).setup();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals(App.sActivity.getString(akcl.dev.grm.R.string.err_libs), shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(null, UIThread.executor);
    }
}

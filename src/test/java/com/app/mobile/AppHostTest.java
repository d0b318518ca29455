package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The engine's view host: window flags, status bar, orientation, keyboard, lifecycle listeners, auto-rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHostTest.Engine.class)
public class AppHostTest {
    /** Records the visible area the host reports to the engine. */
    @Implements(className = "com.app.mobile.App", isInAndroidSdk = false)
    public static class Engine extends ShadowActivity {
        static int[] visibleArea;

        @Implementation
        protected static void NativeOnDesktopVisibleAreaChanged(int width, int height, int left, int top, int right, int bottom,
                int imeHeight) {
            visibleArea = new int[] {width, height, left, top, right, bottom, imeHeight};
        }
    }

    private ActivityController<App> controller;
    private App app;
    private SensorManager sensors;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        App.lastActivityTime = 0;
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
    }

    @After
    public void tearDown() {
        if (UIThread.executor != null) {
            UIThread.executor.shutdownNow();
            UIThread.executor = null;
        }
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        App.keepScreenOn(true);
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        App.keepScreenOn(false);
        assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void setStatusBarStyleSwitchesLightStatusBarIcons() {
        WindowInsetsController insets = app.getWindow().getInsetsController();
        App.setStatusBarStyle(true);
        assertTrue((insets.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0);
        App.setStatusBarStyle(false);
        assertEquals(0, insets.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Test
    public void shownViewReportsItsInsetsWithTheKeyboardHeightLast() {
        UIView view = (UIView) UIView.create(0L);
        App.show(view);
        ViewCompat.dispatchApplyWindowInsets(view, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsetsCompat.Type.ime(), true)
                .build());

        assertEquals(24, Engine.visibleArea[3]);
        assertEquals(48, Engine.visibleArea[5]);
        assertEquals(300, Engine.visibleArea[6]);
    }

    @Test
    public void setInterfaceOrientationRequestsIt() {
        App.setInterfaceOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void isHardKeyboardConnectedFollowsTheKeyboardConfiguration() {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        controller.configurationChange(config);
        assertFalse(App.isHardKeyboardConnected());

        config = new Configuration(config);
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        controller.configurationChange(config);
        assertTrue(App.isHardKeyboardConnected());
    }

    private static final class Recorder implements LifecycleListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onRotate() { calls.add("rotate"); }
    }

    @Test
    public void lifecycleAndRotationReachTheListeners() {
        Recorder recorder = new Recorder();
        app.addLifecycleListener(recorder);
        assertTrue(app.isActive());
        controller.pause().stop();
        assertFalse(app.isActive());
        controller.start().resume();
        assertTrue(app.isActive());

        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals(List.of("pause", "stop", "start", "resume", "rotate"), recorder.calls);

        app.removeLifecycleListener(recorder);
        controller.pause();
        assertEquals(5, recorder.calls.size());
    }

    @Test
    public void aNewInstanceTakesOverTheListenersAndFinishesTheOldOne() {
        Recorder recorder = new Recorder();
        app.addLifecycleListener(recorder);
        App second = Robolectric.buildActivity(App.class).create().get();
        assertEquals(second, App.sActivity);
        assertTrue(app.isFinishing());
        assertTrue(app.lifecycleListeners.isEmpty());
        assertEquals(List.of(recorder), second.lifecycleListeners);
    }

    @Test
    public void autoRotationTurnsTheSplashAfterTheOrientationSettles() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        // The device turned onto its left side: the screen should show reverse landscape.
        app.orientationListener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, App.screenOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());

        App.lastActivityTime -= 600;
        app.orientationListener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, app.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, App.deviceOrientation);
    }

    @Test
    public void autoRotateSettingTurnsTheOrientationListenerOffAndOn() {
        assertTrue(shadowOf(sensors).getListeners().size() > 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        app.imagesObserver.onChange(false);
        assertTrue(app.pendingRestart);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        app.imagesObserver.onChange(false);
        assertFalse(app.pendingRestart);
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }
}

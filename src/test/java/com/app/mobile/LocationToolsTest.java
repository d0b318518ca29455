package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationToolsTest.Engine.class)
public class LocationToolsTest {
    /** Records what LocationTools reports to the engine. */
    @Implements(value = LocationTools.class, isInAndroidSdk = false)
    public static class Engine {
        static final List<Object[]> calls = new ArrayList<>();

        @Implementation
        protected static void NativeOnLocationChanged(long handler, long instanceId, Location location) {
            calls.add(new Object[] {handler, instanceId, location});
        }

        @Implementation
        protected static void NativeOnProviderStatusChanged(long handler, String provider, boolean enabled) {
            calls.add(new Object[] {handler, provider, enabled});
        }
    }

    private LocationManager manager;
    private ShadowLocationManager shadowManager;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        Engine.calls.clear();
        App.sActivity = Robolectric.buildActivity(App.class).get();
        manager = (LocationManager) App.sActivity.getSystemService(App.LOCATION_SERVICE);
        shadowManager = shadowOf(manager);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Location at(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1_000_000L);
        return l;
    }

    @Test
    public void startProviderReportsUpdatesFarEnoughApartInTimeAndDistance() {
        LocationTools tools = new LocationTools(7);
        assertTrue(tools.getEnabled());
        Location last = at(55.75, 37.61, 1_000);
        shadowManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);

        LocationTools.LocationChangeHandler handler = tools.startProvider(42, LocationManager.GPS_PROVIDER, 100, 10, false);
        shadowManager.simulateLocation(at(55.7505, 37.61, 12_000));   // ~55 m away: too close
        shadowOf(Looper.getMainLooper()).idle();
        Location far = at(55.76, 37.61, 24_000);                      // ~1.1 km away
        shadowManager.simulateLocation(far);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Engine.calls.size());
        assertEquals(42L, Engine.calls.get(0)[0]);
        assertEquals(7L, Engine.calls.get(0)[1]);
        assertEquals(far.getTime(), ((Location) Engine.calls.get(0)[2]).getTime());

        tools.stopProvider(handler);
        shadowManager.simulateLocation(at(56.5, 37.61, 100_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.calls.size());
    }

    @Test
    public void startProviderKeepsTheFractionOfASecond() {
        LocationTools tools = new LocationTools(7);
        shadowManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(55.75, 37.61, 1_000));
        tools.startProvider(42, LocationManager.GPS_PROVIDER, 0, 1.5, false);
        shadowManager.simulateLocation(at(55.76, 37.61, 2_200));   // 1.2 s later: too soon
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Engine.calls.size());
    }

    @Test
    public void providerStatusListenerReportsProvidersTurnedOffAndOn() {
        LocationTools tools = new LocationTools(9);
        tools.startProviderStatusListener();
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, Engine.calls.size());
        assertEquals(9L, Engine.calls.get(0)[0]);
        assertEquals(LocationManager.GPS_PROVIDER, Engine.calls.get(0)[1]);
        assertEquals(false, Engine.calls.get(0)[2]);
        assertEquals(true, Engine.calls.get(1)[2]);

        tools.stopProviderStatusListener();
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Engine.calls.size());
    }

    @Test
    public void foregroundTrackingRunsAsForegroundServiceWhileTheAppIsPaused() {
        Application application = App.sActivity.getApplication();
        shadowOf(application).grantPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
        LocationForegroundService service = Robolectric.buildService(LocationForegroundService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LocationForegroundService.class), service.onBind(null));

        LocationTools tools = new LocationTools(3);
        LocationTools.LocationChangeHandler handler = tools.startProvider(1, LocationManager.GPS_PROVIDER, 0, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, tools.foregroundService);

        tools.onPause();
        ShadowService shadowService = shadowOf(service);
        Notification notification = shadowService.getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(1879048193, shadowService.getLastForegroundNotificationId());
        assertEquals("1c_mobile_location_channel", notification.getChannelId());
        assertNotNull(application.getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel("1c_mobile_location_channel"));

        tools.onResume();
        assertTrue(shadowService.isForegroundStopped());

        tools.stopProvider(handler);
        assertNull(tools.foregroundService);
        assertFalse(shadowOf(application).getUnboundServiceConnections().isEmpty());
    }
}

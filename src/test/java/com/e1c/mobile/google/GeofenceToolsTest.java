package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceToolsTest.Engine.class)
public class GeofenceToolsTest {
    /** Records what GeofenceTools reports to the engine. */
    @Implements(value = GeofenceTools.class, isInAndroidSdk = false)
    public static class Engine {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void NativeOnOperationFinished(long handle, boolean flag) {
            calls.add(handle + ":" + flag);
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Engine.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // The engine adds a region; Play services accept it (its success listener runs).
    private static void added(GeofenceTools tools, String id, String presentation, String group) {
        tools.addMonitoredRegion(id, 55.75, 37.61, 150.5, "data-" + id, presentation, group);
        new GeofenceOperationListener(tools, 0).onSuccess(null);
    }

    @Test
    public void addWithoutPlayServicesFailsAndStoresNothing() throws InterruptedException {
        // Play services may still answer earlier tests' requests while this one runs, and every answer goes
        // to the newest handle: this request's failure (it clears pendingGeofence) is waited for, and none reports success.
        GeofenceTools tools = new GeofenceTools(activity, 55);
        tools.addMonitoredRegion("a", 55.75, 37.61, 100, "d", "A", "g");
        for (int i = 0; i < 100 && tools.pendingGeofence != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(tools.pendingGeofence);
        assertTrue(Engine.calls.contains("55:false"));
        assertFalse(Engine.calls.contains("55:true"));
        assertTrue(tools.regions.isEmpty());
        assertTrue(activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getAll().isEmpty());

        PendingIntent intent = tools.pendingIntent;
        assertNotNull(intent);
        assertEquals(GeofenceBroadcastReceiver.class.getName(),
                shadowOf(intent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(intent).isBroadcast());
    }

    @Test
    public void aRegionAddedAgainUnderItsIdReplacesItsEntry() {
        GeofenceTools tools = new GeofenceTools(activity, 5);
        added(tools, "1", "park", "g");
        added(tools, "1", "Park gate", "g");
        Object[] regions = tools.getMonitoredRegions("g");
        assertEquals(1, regions.length);
        assertEquals("Park gate", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
        assertTrue(tools.checkRegionsAddingPossibility(99));
    }

    @Test
    public void addedRegionsAreStoredListedByGroupAndReloaded() {
        GeofenceTools tools = new GeofenceTools(activity, 5);
        added(tools, "1", "park", "g");
        added(tools, "2", "Bank", "g");
        added(tools, "3", "Zoo", "other");
        assertEquals(List.of("5:true", "5:true", "5:true"), Engine.calls);

        GeofenceTools reloaded = new GeofenceTools(activity, 6);
        Object[] regions = reloaded.getMonitoredRegions("g");
        assertEquals(2, regions.length);
        assertEquals("Bank", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
        GeofenceTools.SimpleGeofence park = (GeofenceTools.SimpleGeofence) regions[1];
        assertEquals("1", park.getGeofenceID());
        assertEquals(55.75, park.getLatitude(), 0);
        assertEquals(37.61, park.getLongitude(), 0);
        assertEquals(150.5f, park.getRadius(), 0);
        assertEquals("data-1", park.getGeofenceData());
        assertEquals(0, reloaded.getMonitoredRegions("G").length);

        GeofenceTools.SimpleGeofence zoo = (GeofenceTools.SimpleGeofence) GeofenceTools.getMonitoredRegion(activity, "3");
        assertEquals("Zoo", zoo.getGeofencePresentation());
        assertNull(GeofenceTools.getMonitoredRegion(activity, "4"));

        assertTrue(reloaded.checkRegionsAddingPossibility(97));
        assertFalse(reloaded.checkRegionsAddingPossibility(98));
    }

    @Test
    public void removalDeletesTheChosenRegionsOnSuccessAndReportsAnEmptyChoiceAtOnce() {
        GeofenceTools tools = new GeofenceTools(activity, 5);
        added(tools, "1", "A", "g");
        added(tools, "2", "B", "g");
        added(tools, "3", "C", "other");
        Engine.calls.clear();

        tools.removeMonitoredRegion(new String[] {"unknown"});
        tools.clearMonitoredRegions("none");
        assertEquals(List.of("5:false", "5:false"), Engine.calls);

        tools.clearMonitoredRegions("g");
        new GeofenceOperationListener(tools, 2).onSuccess(null);
        assertEquals("5:true", Engine.calls.get(2));
        assertEquals(0, tools.getMonitoredRegions("g").length);
        assertEquals(1, tools.regions.size());
        assertEquals(List.of("3"), new ArrayList<>(
                activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getAll().keySet()));

        tools.removeMonitoredRegion(new String[] {"3"});
        new GeofenceFailureListener().onFailure(new Exception("no service"));
        assertEquals("5:false", Engine.calls.get(3));
        assertEquals(1, tools.regions.size());
    }
}

package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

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
import java.util.concurrent.Executor;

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

    /** A task HMS has completed successfully. */
    private static final Task<Void> DONE = new Task<Void>() {
        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Task<Void> addOnCompleteListener(Executor executor, OnCompleteListener<Void> listener) {
            return this;
        }
    };

    private Activity activity;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Engine.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // The engine adds a region and HMS accepts it (the stand-in's own failing task is left queued).
    private static void added(GeofenceTools tools, String id, String presentation, String group) {
        tools.addMonitoredRegion(id, 59.93, 30.31, 80.25, "data-" + id, presentation, group);
        new AddGeofenceCallback(tools).onComplete(DONE);
    }

    @Test
    public void addWithoutHmsIsReportedAndStoresNothing() {
        GeofenceTools tools = new GeofenceTools(activity, 8);
        tools.addMonitoredRegion("a", 59.93, 30.31, 100, "d", "A", "g");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("8:false"), Engine.calls);
        assertNull(tools.pendingGeofence);
        assertTrue(tools.geofences.isEmpty());
        assertEquals(GeofenceBroadcastReceiver.class.getName(),
                shadowOf(tools.pendingIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void removalWithoutHmsIsReportedAsFailed() {
        GeofenceTools tools = new GeofenceTools(activity, 8);
        added(tools, "1", "park", "g");
        shadowOf(Looper.getMainLooper()).idle();
        Engine.calls.clear();
        tools.removeMonitoredRegion(new String[] {"1"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("8:false"), Engine.calls);
        assertEquals(1, tools.geofences.size());
    }

    @Test
    public void aRegionAddedAgainUnderItsIdReplacesItsEntry() {
        GeofenceTools tools = new GeofenceTools(activity, 8);
        added(tools, "1", "park", "g");
        added(tools, "1", "Park gate", "g");
        Object[] regions = tools.getMonitoredRegions("g");
        assertEquals(1, regions.length);
        assertEquals("Park gate", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
        assertTrue(tools.checkRegionsAddingPossibility(99));
    }

    @Test
    public void addedRegionsAreStoredListedByGroupAndRemoved() {
        GeofenceTools tools = new GeofenceTools(activity, 8);
        added(tools, "1", "park", "g");
        added(tools, "2", "Bank", "g");
        added(tools, "3", "Zoo", "other");
        assertEquals(List.of("8:true", "8:true", "8:true"), Engine.calls);
        Engine.calls.clear();

        GeofenceTools reloaded = new GeofenceTools(activity, 9);
        Object[] regions = reloaded.getMonitoredRegions("g");
        assertEquals(2, regions.length);
        assertEquals("Bank", ((GeofenceTools.SimpleGeofence) regions[0]).getGeofencePresentation());
        GeofenceTools.SimpleGeofence park = (GeofenceTools.SimpleGeofence) regions[1];
        assertEquals("1", park.getGeofenceID());
        assertEquals(80.25f, park.getRadius(), 0);
        assertEquals("data-1", park.getGeofenceData());
        assertEquals("Zoo", ((GeofenceTools.SimpleGeofence) GeofenceTools.getMonitoredRegion(activity, "3")).getGeofencePresentation());
        assertTrue(reloaded.checkRegionsAddingPossibility(97));
        assertFalse(reloaded.checkRegionsAddingPossibility(98));

        reloaded.removeMonitoredRegion(new String[] {"unknown"});
        reloaded.clearMonitoredRegions("none");
        assertEquals(List.of("9:false", "9:false"), Engine.calls);

        reloaded.clearMonitoredRegions("g");
        new RemoveGeofencesCallback(reloaded).onComplete(DONE);
        assertEquals(0, reloaded.getMonitoredRegions("g").length);
        assertEquals(List.of("3"), new ArrayList<>(
                activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getAll().keySet()));
    }
}

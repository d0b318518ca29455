package com.e1c.mobile.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapImplTest.Engine.class, MapImplTest.Backend.class, MapImplTest.MapFragment.class})
public class MapImplTest {
    /** Records the handles MapImpl reports to the engine. */
    @Implements(value = MapImpl.class, isInAndroidSdk = false)
    public static class Engine extends ShadowActivity {
        static final List<Long> finished = new ArrayList<>();

        @Implementation
        protected void NativeOnFinish(long handle) {
            finished.add(handle);
        }
    }

    /** The platform's geocoding backend, answering every lookup with the same addresses. */
    @Implements(Geocoder.class)
    public static class Backend {
        static List<Address> results = List.of();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return results;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return results;
        }
    }

    /** The map fragment holds each getMapAsync callback until its map is ready, as on a device. */
    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class MapFragment {
        static final List<OnMapReadyCallback> waiting = new ArrayList<>();

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            waiting.add(callback);
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Engine.finished.clear();
        Backend.results = List.of();
        MapFragment.waiting.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showStartsTheMapWithTheEnginesPointsAndFinishReportsBack() {
        MapImpl.show(activity, 77, new String[] {"Office", "Store"}, new double[] {55.75, 37.61, 59.93, 30.31});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapImpl.class.getName(), intent.getComponent().getClassName());
        assertEquals(77L, intent.getLongExtra("native", 0));
        assertArrayEquals(new String[] {"Office", "Store"}, intent.getStringArrayExtra("titles"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        MapImpl map = Robolectric.buildActivity(MapImpl.class, intent).setup().get();
        assertEquals(2, map.markerOptions.size());
        assertEquals("Store", map.markerOptions.get(1).getTitle());
        assertEquals(59.93, map.markerOptions.get(1).getPosition().latitude, 0);
        assertEquals(30.31, map.markerOptions.get(1).getPosition().longitude, 0);

        // the map becomes ready: it gets each marker once
        List<Object> added = new ArrayList<>();
        GoogleMap googleMap = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) added.add(args[0]);
                    return null;
                }));
        for (OnMapReadyCallback callback : new ArrayList<>(MapFragment.waiting)) callback.onMapReady(googleMap);
        assertEquals(map.markerOptions, added);

        map.finish();
        assertEquals(List.of(77L), Engine.finished);
        assertTrue(map.isFinishing());
    }

    @Test
    public void geocodingReturnsTheFirstAddressEitherWay() {
        Address address = new Address(Locale.US);
        address.setLocality("Moscow");
        address.setLatitude(55.75);
        address.setLongitude(37.61);
        assertNull(MapImpl.getAddressByLocation(activity, 55.75, 37.61));
        Backend.results = List.of(address, new Address(Locale.US));
        assertEquals("Moscow", MapImpl.getAddressByLocation(activity, 55.75, 37.61).getLocality());
        assertEquals("Moscow", MapImpl.getLocationByAddress(activity, "Moscow").getLocality());
    }
}

package com.e1c.mobile.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

// MapImpl.onCreate is not run: the HMS SupportMapFragment stand-in makes no view, which the
// <fragment> tag of map_impl_huawei needs.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapImplTest.Backend.class)
public class MapImplTest {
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

    private Activity activity;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Backend.results = List.of();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showStartsTheMapWithTheEnginesPoints() {
        MapImpl.show(activity, 77, new String[] {"Office"}, new double[] {55.75, 37.61});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapImpl.class.getName(), intent.getComponent().getClassName());
        assertEquals(77L, intent.getLongExtra("native", 0));
        assertArrayEquals(new String[] {"Office"}, intent.getStringArrayExtra("titles"));
        assertArrayEquals(new double[] {55.75, 37.61}, intent.getDoubleArrayExtra("coords"), 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void geocodingReturnsTheFirstAddressEitherWay() {
        Address address = new Address(Locale.US);
        address.setLocality("Kazan");
        assertNull(MapImpl.getLocationByAddress(activity, "Kazan"));
        Backend.results = List.of(address, new Address(Locale.US));
        assertEquals("Kazan", MapImpl.getAddressByLocation(activity, 55.79, 49.12).getLocality());
        assertEquals("Kazan", MapImpl.getLocationByAddress(activity, "Kazan").getLocality());
    }
}

package com.e1c.mobile.rustore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import akcl.dev.grm.R;

import app.adapter.LatLon;
import app.adapter.MarkerEntity;
import app.geo.Geocoder;
import app.map.view.MapDefaultsHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.maps.sdk.views.MapView;

@RunWith(RobolectricTestRunner.class)
public class MapImplTest {
    private Activity activity;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Geocoder.serviceToken = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void setServiceToken(String token) {
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("ru.rustore.sdk.geo.SERVICE_TOKEN", token);
    }

    @Test
    public void hasApiKeyReadsTheServiceTokenFromTheManifest() {
        assertTrue(MapImpl.hasApiKey(activity));
        assertEquals("REPLACE_WITH_THE_APPS_OWN_RUSTORE_GEO_SERVICE_TOKEN", Geocoder.serviceToken);
        Geocoder.serviceToken = null;
        setServiceToken(null);
        assertFalse(MapImpl.hasApiKey(activity));
    }

    @Test
    public void showOpensTheMapOnTheEnginesPoints() {
        MapImpl.show(activity, 31, new String[] {"A", "B"}, new double[] {10, 20, 30, -40});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapImpl.class.getName(), intent.getComponent().getClassName());
        assertEquals(31L, intent.getLongExtra("native", 0));
        assertArrayEquals(new String[] {"A", "B"}, intent.getStringArrayExtra("titles"));
        assertArrayEquals(new double[] {10, 20, 30, -40}, intent.getDoubleArrayExtra("coords"), 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // The map opens on the points' centre with the manifest's token; their markers wait for the map page.
        MapImpl map = Robolectric.buildActivity(MapImpl.class, intent).setup().get();
        assertEquals(2, map.markers.size());
        MarkerEntity second = (MarkerEntity) map.markers.get(1);
        assertEquals("1", second.getId());
        assertEquals(-40.0, second.getCoordinates().getLongitude(), 0);
        assertEquals("REPLACE_WITH_THE_APPS_OWN_RUSTORE_GEO_SERVICE_TOKEN", MapDefaultsHolder.config.getApiKey());
        assertEquals(new LatLon(20.0, -10.0), MapDefaultsHolder.config.getStartOptions().getCenter());
        assertNotNull(((MapView) map.findViewById(R.id.mapView)).getStateHolder());
    }
}

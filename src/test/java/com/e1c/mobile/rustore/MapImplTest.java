package com.e1c.mobile.rustore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import app.geo.Geocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// MapImpl.onCreate is not run: AppCompatActivity's start needs androidx.appcompat.resources.R and
// androidx.vectordrawable, which the build does not provide.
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
        assertFalse(MapImpl.hasApiKey(activity));
        setServiceToken("token-1");
        assertTrue(MapImpl.hasApiKey(activity));
        assertEquals("token-1", Geocoder.serviceToken);
    }

    @Test
    public void showStartsTheMapWithTheEnginesPoints() {
        MapImpl.show(activity, 31, new String[] {"A", "B"}, new double[] {10, 20, 30, -40});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapImpl.class.getName(), intent.getComponent().getClassName());
        assertEquals(31L, intent.getLongExtra("native", 0));
        assertArrayEquals(new String[] {"A", "B"}, intent.getStringArrayExtra("titles"));
        assertArrayEquals(new double[] {10, 20, 30, -40}, intent.getDoubleArrayExtra("coords"), 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}

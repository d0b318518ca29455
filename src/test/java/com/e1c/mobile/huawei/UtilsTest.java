package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void showInputAppRateOpensAppGallerysRatingScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.showInputAppRate(activity);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(15002, started.requestCode);
        Intent intent = started.intent;
        assertEquals("com.huawei.appmarket.intent.action.guidecomment", intent.getAction());
        assertEquals("com.huawei.appmarket", intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0);
    }
}

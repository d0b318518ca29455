package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The engine's device queries: battery, Bundle introspection, connection, flashlight. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        App.lastBatteryCheckTime = 0;
        App.batteryLevel = 0;
        app = Robolectric.buildActivity(App.class).setup().get();
    }

    @After
    public void tearDown() {
        if (UIThread.executor != null) {
            UIThread.executor.shutdownNow();
            UIThread.executor = null;
        }
    }

    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    @Test
    public void isLowBatteryAtElevenPercentAndRechecksEveryThirtySeconds() {
        battery(11);
        assertTrue(App.isLowBattery());
        battery(90);
        assertTrue("the level is read again only after 30 s", App.isLowBattery());
        App.lastBatteryCheckTime -= 30000;
        assertFalse(App.isLowBattery());
    }

    @Test
    public void bundleIntrospectionGivesKeysValuesAndTypeCodes() {
        Bundle bundle = new Bundle();
        bundle.putString("s", "text");
        bundle.putInt("i", 3);
        assertEquals(new HashSet<>(Arrays.asList("s", "i")), new HashSet<>(Arrays.asList(App.getElementsKeys(bundle))));
        assertEquals("text", App.getElementValue(bundle, "s"));
        assertEquals(3, App.getElementValue(bundle, "i"));

        assertEquals(0, App.getElementTypeCode((byte) 1));
        assertEquals(1, App.getElementTypeCode('c'));
        assertEquals(2, App.getElementTypeCode(1.0));
        assertEquals(3, App.getElementTypeCode(1.0f));
        assertEquals(4, App.getElementTypeCode(1));
        assertEquals(5, App.getElementTypeCode(1L));
        assertEquals(6, App.getElementTypeCode((short) 1));
        assertEquals(7, App.getElementTypeCode(true));
        assertEquals(8, App.getElementTypeCode("s"));
        assertEquals(9, App.getElementTypeCode(new Bundle()));
        assertEquals(10, App.getElementTypeCode(Uri.parse("content://x/1")));
        assertEquals(20, App.getElementTypeCode(new byte[0]));
        assertEquals(24, App.getElementTypeCode(new int[0]));
        assertEquals(28, App.getElementTypeCode(new String[0]));
        assertEquals(29, App.getElementTypeCode(new Parcelable[] {Uri.parse("content://x/1")}));
        assertEquals(40, App.getElementTypeCode(new ArrayList<>(List.of("a"))));
        assertEquals(41, App.getElementTypeCode(new ArrayList<>(List.of(Uri.parse("content://x/1")))));
        assertEquals(-1, App.getElementTypeCode(new Object()));
        assertEquals(-1, App.getElementTypeCode(new Parcelable[0]));
        // An empty list (e.g. an empty string-array-list extra) has no element type.
        assertEquals(-1, App.getElementTypeCode(new ArrayList<String>()));
    }

    @Test
    public void connectionInformationFollowsTheActiveNetwork() {
        InternetConnectionInformationImpl info = new InternetConnectionInformationImpl();
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(info.connectivityManager).setActiveNetworkInfo(lte);
        assertEquals(ConnectivityManager.TYPE_MOBILE, info.getInternetConnectionType());
        assertEquals(15000, info.getExpectedConnectionSpeed());
        assertEquals(1, info.getRoamingUsage());
        lte.setRoaming(true);
        assertEquals(0, info.getRoamingUsage());

        shadowOf(info.connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, info.getInternetConnectionType());
        assertEquals(2000, info.getExpectedConnectionSpeed());
        assertEquals(2, info.getRoamingUsage());

        shadowOf(info.connectivityManager).setActiveNetworkInfo(null);
        assertEquals(-1, info.getInternetConnectionType());
        assertEquals(0, info.getExpectedConnectionSpeed());
        assertEquals(2, info.getRoamingUsage());
    }

    @Test
    public void flashlightUsesTheCamera2TorchWhenTheCameraSupportsIt() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", characteristics);

        DeviceToolsManager tools = new DeviceToolsManager();
        assertTrue(tools.flashlightSupported());
        tools.turnFlashlightOn(true);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        DeviceToolsManager.turnFlashlightOff();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void flashlightFallsBackToTheLegacyCameraOnlyWithAFlash() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        DeviceToolsManager tools = new DeviceToolsManager();
        assertFalse(tools.flashlightSupported());
        tools.turnFlashlightOn(true);
        assertEquals(null, ((LegacyFlashController) tools.getFlashlight()).camera);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(tools.flashlightSupported());
        tools.turnFlashlightOn(true);
        Camera camera = (Camera) ((LegacyFlashController) tools.getFlashlight()).camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        tools.turnFlashlightOn(false);
        assertTrue(shadowOf(camera).isReleased());
    }
}

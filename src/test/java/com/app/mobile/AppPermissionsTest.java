package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The engine's request*Permission calls: granted, asked, answered, remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppPermissionsTest.ShadowUtils.class)
public class AppPermissionsTest {
    /** The engine's string table: answers each IDS_* id with the id itself. */
    @Implements(value = Utils.class, isInAndroidSdk = false)
    public static class ShadowUtils {
        @Implementation
        protected static String NativeLoadString(String id) {
            return id;
        }
    }

    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = null;
        App.pendingPermissionRequests.clear();
        App.backgroundLocationPending = false;
        App.externalStorageGranted = true;
        app = Robolectric.buildActivity(App.class).setup().get();
    }

    @After
    public void tearDown() {
        if (UIThread.executor != null) {
            UIThread.executor.shutdownNow();
            UIThread.executor = null;
        }
    }

    /** Answers the pending permission request the way the system does (the permission screen's result). */
    private void answer(int... results) {
        ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setAllFilesAccess(int mode) {
        // 92 = AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, read by Environment.isExternalStorageManager()
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(92, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("prefs.dat", 0);
    }

    @Test
    public void grantedPermissionAnswersTrueWithoutAsking() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(App.requestCameraPermission(1));
        assertNull(shadowOf(app).getLastRequestedPermission());
        assertTrue(App.pendingPermissionRequests.isEmpty());
    }

    @Test
    public void deniedPermissionIsRequestedAndItsAnswerRemembered() {
        assertFalse(App.requestCameraPermission(7));
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(12345, request.requestCode);
        assertEquals(7, App.pendingPermissionRequests.get(0).getTimestamp());

        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(prefs().contains(Manifest.permission.CAMERA));
        assertTrue(App.pendingPermissionRequests.isEmpty());

        assertFalse(App.requestCameraPermission(8));
        answer(PackageManager.PERMISSION_DENIED);
        assertFalse(prefs().contains(Manifest.permission.CAMERA));
        assertTrue(App.pendingPermissionRequests.isEmpty());
    }

    @Test
    public void rationaleDialogAsksAgainOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertFalse(App.requestMicrophonePermission(3));
        assertNull(shadowOf(app).getLastRequestedPermission());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("IDS_PERMISSION_REQUEST_MICROPHONE", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(12346, request.requestCode);
    }

    @Test
    public void grantedButUnconfirmedPermissionIsConfirmedOnceByTheAllowDenyDialog() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertFalse(App.requestDialNumberPermission(4));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("IDS_PERMISSION_REQUEST_CALL_PHONE", shadowOf(dialog).getMessage().toString());
        assertEquals("IDS_DENY", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(App.pendingPermissionRequests.isEmpty());
        assertNull(shadowOf(app).getLastRequestedPermission());

        ShadowAlertDialog.reset();
        assertFalse(App.requestDialNumberPermission(5));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(12352, request.requestCode);
        answer(PackageManager.PERMISSION_GRANTED);

        ShadowAlertDialog.reset();
        assertTrue(App.requestDialNumberPermission(6));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backgroundLocationIsAskedAfterForegroundLocationIsGranted() {
        assertFalse(App.requestBackgroundGeolocationPermission(9));
        ShadowActivity.PermissionsRequest first = shadowOf(app).getLastRequestedPermission();
        assertEquals(12349, first.requestCode);

        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.PermissionsRequest second = shadowOf(app).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, second.requestedPermissions);
        assertEquals(12350, second.requestCode);
        assertEquals(9, App.pendingPermissionRequests.get(0).getTimestamp());
    }

    @Test
    public void everyRequestedPermissionIsDeclaredInTheManifest() throws Exception {
        List<Runnable> requests = List.of(
                () -> App.requestGeolocationPermission(1), () -> App.requestBackgroundGeolocationPermission(1),
                () -> App.requestMicrophonePermission(1), () -> App.requestCameraPermission(1),
                () -> App.requestContactsPermission(1), () -> App.requestCalendarPermission(1),
                () -> App.requestDialNumberPermission(1), () -> App.requestSendSMSPermission(1),
                () -> App.requestReceiveSMSPermission(1), () -> App.requestReadSMSLogPermission(1),
                () -> App.requestReadCallLogPermission(1), () -> App.requestHandlePhoneCallsPermission(1),
                () -> App.requestPhoneNumbersPermission(1), () -> App.requestBluetoothPrintersPermission(1),
                () -> App.requestPostNotificationPermission(1), () -> App.requestAudioLibraryPermission(1));
        Set<String> requested = new TreeSet<>();
        ShadowActivity.PermissionsRequest last = null;
        for (Runnable request : requests) {
            request.run();
            assertNotSame("each call asks", last, last = shadowOf(app).getLastRequestedPermission());
            requested.addAll(Arrays.asList(last.requestedPermissions));
        }
        // The all-files access screen (requestExternalStoragePermission) needs this one declared too.
        requested.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        requested.removeAll(Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        assertEquals("requested but not declared", Set.of(), requested);
    }

    @Test
    public void allFilesAccessOpensTheSettingsScreenAndItsResultIsKept() {
        ShadowEnvironment.addExternalDir("sdcard");
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        assertFalse(App.requestExternalStoragePermission(11));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:" + app.getPackageName(), started.intent.getDataString());
        assertEquals(9500, started.requestCode);
        // a second request while the settings screen is open: the one result answers both
        assertFalse(App.requestExternalStoragePermission(12));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(App.pendingPermissionRequests.isEmpty());
        assertTrue(App.externalStorageGranted);
        assertTrue(App.externalStoragePermissionGranted());
    }
}

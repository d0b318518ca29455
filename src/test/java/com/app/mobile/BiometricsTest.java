package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BiometricsTest.ShadowBiometrics.class, BiometricsTest.ShadowUtils.class})
public class BiometricsTest {
    static final List<String> results = new ArrayList<>();

    @Implements(Biometrics.class)
    public static class ShadowBiometrics {
        @Implementation protected static void getDataComplete(int status, String error, String plain, long ctx) { results.add("get " + status + " " + plain + " " + ctx); }
        @Implementation protected static void putDataComplete(int status, String error, long ctx) { results.add("put " + status + " " + ctx); }
        @Implementation protected static void deleteDataComplete(int status, String error, long ctx) { results.add("delete " + status + " " + ctx); }
        @Implementation protected static void verificationFinished(int status, String error, long ctx) { results.add("verified " + status + " " + error + " " + ctx); }
    }

    /** The engine's string table: answers the id itself. */
    @Implements(Utils.class)
    public static class ShadowUtils {
        @Implementation protected static String NativeLoadString(String id) { return id; }
    }

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        App.sActivity = Robolectric.buildActivity(App.class).get();
        Biometrics.currentCallback = null;
        ShadowBiometricPrompt.reset();
        results.clear();
    }

    @After
    public void tearDown() {
        App.sActivity = null;
    }

    private static void grantBiometric() {
        shadowOf(App.sActivity.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void biometricPromptVerifiesTheUser() {
        grantBiometric();
        Biometrics.beginVerification(0, "Confirm payment", 5);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("[verified 0 null 5]", results.toString());
    }

    @Test
    public void promptErrorsAreCancelOrFailure() {
        grantBiometric();
        Biometrics.beginVerification(0, "Confirm", 6);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "no");
        idle();
        Biometrics.beginVerification(0, "Confirm", 7);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        assertEquals("[verified 1 null 6, verified 2 Too many attempts 7]", results.toString());
    }

    @Test
    public void deviceCredentialScreenVerifiesTheUser() {
        KeyguardManager km = (KeyguardManager) App.sActivity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        shadowOf(km).setIsDeviceSecure(true);
        Biometrics.beginVerification(1, "Unlock", 8);
        idle();
        Intent started = shadowOf(App.sActivity).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, started.getAction());
        shadowOf(App.sActivity).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        assertEquals("[verified 0 null 8]", results.toString());
    }

    @Test
    public void withoutAnyMethodVerificationFails() {
        assertFalse(Biometrics.isVerificationMethodSupported(0));
        Biometrics.beginVerification(0, "Confirm", 9);
        assertEquals("[verified 2 IDS_VERIFICATION_METHOD_NOT_SUPPORTED 9]", results.toString());
    }

    @Test
    public void secureDataIsStoredReadAndDeleted() throws Exception {
        Biometrics.beginPutData("pin", "1234", 0, 0, 1);
        assertTrue(Biometrics.containsKey("pin"));
        assertTrue(App.sActivity.getPreferences(0).getString("pin", "").startsWith("0,"));
        assertFalse(App.sActivity.getPreferences(0).getString("pin", "").contains("1234"));

        Biometrics.beginGetData("pin", "Read", 2);
        idle();
        Biometrics.beginDeleteData("pin", 3);
        assertFalse(Biometrics.containsKey("pin"));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertFalse(keyStore.containsAlias("pin"));
        Biometrics.beginGetData("pin", "Read", 4);
        assertEquals("[put 0 1, get 0 1234 2, delete 0 3, get 2 null 4]", results.toString());
    }

    @Test
    public void biometricProtectedDataNeedsThePrompt() {
        grantBiometric();
        Biometrics.beginPutData("token", "s3cret", 2, 0, 1);
        assertTrue(App.sActivity.getPreferences(0).getString("token", "").startsWith("2,"));

        Biometrics.beginGetData("token", "Read the token", 2);
        idle();
        assertEquals("[put 0 1]", results.toString());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("[put 0 1, get 0 s3cret 2]", results.toString());
    }
}

/*
 * Static helpers that each wrap one platform call or constructor. They cover fingerprint crypto
 * objects and authentication, Android Keystore key protection, telecom phone accounts, the
 * notification service and runtime permission checks.
 */
package com.app.mobile;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import javax.crypto.Cipher;

public abstract class PlatformHelper
{
    public static FingerprintManager.CryptoObject createCryptoObject(final Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static KeyProtection.Builder newKeyProtectionBuilder() {
        // Keys protected with this builder can be used for both encryption and decryption.
        return new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    public static void setUserAuthRequired(final KeyProtection.Builder builder) {
        builder.setUserAuthenticationRequired(true);
    }

    public static void setAuthValidityDuration(final KeyProtection.Builder builder) {
        // After the user authenticates, the key stays usable for 5 seconds. This applies together
        // with setUserAuthRequired on the same builder.
        builder.setUserAuthenticationValidityDurationSeconds(5);
    }

    public static PhoneAccountHandle createPhoneAccountHandle(final ComponentName componentName, final String id) {
        return new PhoneAccountHandle(componentName, id);
    }

    public static void enableCallCapabilities(final PhoneAccount.Builder builder) {
        // A self-managed account means the app supplies its own calling UI instead of the system
        // dialer.
        builder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);
    }

    public static Object getNotificationManager(final Context context) {
        // The service is returned as Object, so callers must cast it to NotificationManager.
        return context.getSystemService(NotificationManager.class);
    }

    public static void authenticateFingerprint(final FingerprintManager manager, final FingerprintManager.CryptoObject cryptoObject, final CancellationSignal cancellationSignal, final AuthCallback callback) {
        // Flags are 0 and the handler is null, so fingerprint callbacks are delivered on the main
        // looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, callback, null);
    }

    public static int checkBackgroundLocationPermission(final App app) {
        // Each check returns the int from checkSelfPermission, which callers compare with the
        // granted and denied constants.
        return app.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
    }

    public static int checkCameraPermission(final App app) {
        return app.checkSelfPermission("android.permission.CAMERA");
    }

    public static int checkRecordAudioPermission(final App app) {
        return app.checkSelfPermission("android.permission.RECORD_AUDIO");
    }

    public static void noop() {
    }
}

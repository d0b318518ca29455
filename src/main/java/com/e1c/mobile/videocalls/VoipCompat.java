/*
 * Static wrappers around platform APIs used by the call code: permission checks, keystore key
 * specs, telecom disconnect causes and phone accounts, connection address and caller name, the
 * notification manager, and the audio device list.
 */
package com.e1c.mobile.videocalls;

import android.Manifest;
import android.app.NotificationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public abstract class VoipCompat {
    public static void prepareTelecom() {
    }

    public static void cleanupTelecom() {
    }

    public static int checkReadPhoneNumbersPermission(VoIPService voIPService) {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED from the service's own permission check.
        return voIPService.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS);
    }

    public static KeyGenParameterSpec.Builder withKeySize256(KeyGenParameterSpec.Builder builder) {
        // Sets the generated key to 256 bits.
        return builder.setKeySize(256);
    }

    public static KeyGenParameterSpec.Builder newKeyGenBuilder(String keyStoreAlias) {
        // The key under this alias may be used both to encrypt and to decrypt.
        return new KeyGenParameterSpec.Builder(keyStoreAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    public static DisconnectCause createLocalDisconnectCause() {
        // Marks the disconnect as locally caused.
        return new DisconnectCause(DisconnectCause.LOCAL);
    }

    public static DisconnectCause createDisconnectCause(int code) {
        return new DisconnectCause(code);
    }

    public static PhoneAccount.Builder newPhoneAccountBuilder(PhoneAccountHandle handle, String label) {
        return new PhoneAccount.Builder(handle, label);
    }

    public static Object getNotificationManager(FirebaseMessagingService firebaseMessagingService) {
        // Typed as Object, so callers must cast the result to NotificationManager.
        return firebaseMessagingService.getSystemService(NotificationManager.class);
    }

    public static void cleanupNotifications() {
    }

    public static void setConnectionAddress(Connection connection, Uri uri) {
        // PRESENTATION_ALLOWED lets the system show this address.
        connection.setAddress(uri, TelecomManager.PRESENTATION_ALLOWED);
    }

    public static void setConnectionCallerName(Connection connection, String callerName) {
        // PRESENTATION_ALLOWED lets the system show this caller name.
        connection.setCallerDisplayName(callerName, TelecomManager.PRESENTATION_ALLOWED);
    }

    public static AudioDeviceInfo[] getAudioDevices(AudioManager audioManager) {
        // GET_DEVICES_ALL returns both input and output devices.
        return audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }

    public static int checkBluetoothConnectPermission(VoIPService voIPService) {
        // AudioDeviceManager calls this only on Android 12 and later.
        return voIPService.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }
}

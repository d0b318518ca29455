/*
 * Platform calls that Biometrics makes on API levels above its minimum: the BiometricPrompt
 * builder and crypto object, and the key protection for keys usable only while the device is
 * unlocked.
 */
package biometric;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyProtection;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public final class CallerPersonBuilder {
    public static void setDeviceCredentialAllowed(KeyProtection.Builder builder) {
        builder.setUnlockedDeviceRequired(true);
    }

    public static void prepareAuthentication() {
    }

    public static void prepareCryptoSupport() {
    }

    public static BiometricPrompt.Builder createPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static BiometricPrompt.CryptoObject toCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    // The support probe is never shown, but build() needs a non-empty title and negative button.
    public static BiometricPrompt.Builder setConfirmationRequired(BiometricPrompt.Builder builder) {
        return builder.setTitle(" ");
    }

    public static BiometricPrompt.Builder setCancelButton(BiometricPrompt.Builder builder, Executor executor, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(" ", executor, listener);
    }
}

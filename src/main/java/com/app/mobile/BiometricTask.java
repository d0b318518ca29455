/*
 * Opens the verification prompt for the requested method. Method 0 shows a biometric prompt on SDK
 * 23 or later, and method 1 starts a device credential prompt. Anything else reports result 2 with
 * a not-supported message for the stored request id.
 */
package com.app.mobile;

import android.os.Build;

public final class BiometricTask implements Runnable
{
    public final String message;
    public final int method;
    public final BiometricCallbackAdapter callback;
    public final long requestId;

    public BiometricTask(int method, String message, BiometricCallbackAdapter callback, long requestId) {
        this.method = method;
        this.message = message;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        final int sdkInt = Build.VERSION.SDK_INT;
        final BiometricCallbackAdapter callback = this.callback;
        final String message = this.message;
        final int method = this.method;
        // Method 0 on SDK 22 or lower fails this test, also fails the method 1 test, and so ends
        // at the not-supported report.
        if (sdkInt >= 23 && method == 0) {
            Biometrics.showBiometricPrompt(null, message, callback);
            return;
        }
        if (method == 1) {
            Biometrics.startDeviceCredentialPrompt(message, callback);
            return;
        }
        Biometrics.notifyVerificationFinished(2, Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED"), this.requestId);
    }
}

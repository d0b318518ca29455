/*
 * Forwards a verification result and error text to Biometrics, together with the native context
 * captured at construction.
 */
package com.app.mobile;

public final class BiometricCallbackAdapter implements ActionCallback {
    public final long nativeContext;

    public BiometricCallbackAdapter(long nativeContext) {
        this.nativeContext = nativeContext;
    }

    @Override
    public void onResult(int result, String error) {
        Biometrics.notifyVerificationFinished(result, error, this.nativeContext);
    }
}

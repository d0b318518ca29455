/*
 * Starts the authentication step chosen by mode before a decryption: 2 shows a biometric prompt
 * with cipher and 3 a device credential prompt. Any other mode calls callback with result 0 at
 * once, so DecryptTask decrypts without a prompt.
 */
package com.app.mobile;

import javax.crypto.Cipher;

public final class DecryptRunnable implements Runnable
{
    public final int mode;
    public final Cipher cipher;
    public final String alias;
    public final DecryptTask callback;

    public DecryptRunnable(final int mode, final Cipher cipher, final String alias, final DecryptTask callback) {
        super();
        this.mode = mode;
        this.cipher = cipher;
        this.alias = alias;
        this.callback = callback;
    }

    @Override
    public void run() {
        final String alias = this.alias;
        final DecryptTask callback = this.callback;
        final int mode = this.mode;
        if (mode == 2) {
            Biometrics.showBiometricPrompt(this.cipher, alias, callback);
        }
        else if (mode == 3) {
            Biometrics.startDeviceCredentialPrompt(alias, callback);
        }
        else {
            callback.onResult(0, null);
        }
    }
}

/*
 * Continues a decryption once an authentication step reports its result: on success it finishes
 * decryption through Biometrics, otherwise it reports the outcome under handle.
 */
package com.app.mobile;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class DecryptTask implements ActionCallback
{
    public final long handle;
    public final Cipher cipher;
    public final KeyStore keyStore;
    public final String alias;
    public final byte[] iv;
    public final byte[] data;

    public DecryptTask(final long handle, final Cipher cipher, final KeyStore keyStore, final String alias, final byte[] iv, final byte[] data) {
        super();
        this.handle = handle;
        this.cipher = cipher;
        this.keyStore = keyStore;
        this.alias = alias;
        this.iv = iv;
        this.data = data;
    }

    /**
     * Result 0 decrypts, and result 1 reports code 1 with no message. Result 2, or a failure while
     * decrypting, reports code 2 with a message; any other result reports nothing.
     */
    @Override
    public void onResult(final int result, String message) {
        if (result == 0) {
            try {
                Cipher cipher;
                // When no cipher comes from the prompt, a new AES/CBC cipher is built in decrypt
                // mode from the key stored under alias and the stored IV.
                if ((cipher = this.cipher) == null) {
                    final KeyStore keyStore = this.keyStore;
                    final String alias = this.alias;
                    final byte[] iv = this.iv;
                    final SecretKey key = (SecretKey) keyStore.getKey(alias, null);
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                }
                Biometrics.finishDecrypt(cipher, this.data, this.handle);
                return;
            }
            catch (final Exception e) {
                // The exception message replaces the caller's message and falls through to the
                // code 2 report.
                message = e.getLocalizedMessage();
            }
        }
        else if (result != 1) {
            if (result != 2) {
                return;
            }
        }
        else {
            Biometrics.notifyDataComplete(1, null, this.handle);
            return;
        }
        Biometrics.notifyDataComplete(2, message, this.handle);
    }
}

/*
 * Extends g_2 with an RSA key factory and fixed OAEP parameters. q() passes the inherited a field,
 * the key factory, b cast to PrivateKey, c cast to PublicKey and the OAEP spec into a new e_2.
 */
package app.crypto;

import androidx.emoji2.text.g_2;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import p7.e_2;

public final class RsaOaepProvider extends g_2 {
    public p9.a_2 keyFactory;
    public final OAEPParameterSpec oaepParams;

    public RsaOaepProvider(int type) {
        super(type);
        this.keyFactory = p9.a_2.a("RSA");
        // OAEP uses SHA-256 as the digest but SHA-1 inside MGF1, so the other side must use the
        // same pairing.
        this.oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }

    public final Object q() {
        return new e_2(this.a, this.keyFactory, (PrivateKey) this.b, (PublicKey) this.c, this.oaepParams);
    }
}

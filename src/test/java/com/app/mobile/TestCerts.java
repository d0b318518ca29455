package com.app.mobile;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/** A CA and a leaf it signed (leaf valid for 127.0.0.1), for the crypto and TLS tests. */
@SuppressWarnings("deprecation")
final class TestCerts {
    private static long serial = 1;
    final KeyPair caKeys = rsa();
    final KeyPair leafKeys = rsa();
    final X509Certificate ca;
    final X509Certificate leaf;

    TestCerts(String leafName) throws Exception {
        ca = sign("CN=Test CA " + leafName, caKeys, null, caKeys);
        leaf = sign("CN=" + leafName, leafKeys, ca, caKeys);
    }

    static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate for subject's keys signed by signer: self-signed (a CA) when issuer is null. */
    static X509Certificate sign(String subject, KeyPair keys, X509Certificate issuer, KeyPair signer) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(serial++));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(issuer == null ? new X500Principal(subject) : issuer.getSubjectX500Principal());
        // the real clock: Robolectric fakes System.currentTimeMillis() in this package
        long now = new Date().getTime();
        generator.setNotBefore(new Date(now - 3600_000L));
        generator.setNotAfter(new Date(now + 86400_000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        if (issuer == null) {
            generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            generator.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        byte[] encoded = generator.generate(signer.getPrivate()).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    KeyStore leafStore(String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("leaf", leafKeys.getPrivate(), password.toCharArray(), new Certificate[]{leaf, ca});
        return store;
    }

    byte[] pkcs12(String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        leafStore(password).store(out, password.toCharArray());
        return out.toByteArray();
    }

    /** A server context presenting the leaf; it accepts any client certificate and names clientIssuers to the client. */
    SSLContext serverContext(X509Certificate... clientIssuers) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(leafStore("pw"), "pw".toCharArray());
        TrustManager anyClient = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String type) {}
            @Override public void checkServerTrusted(X509Certificate[] chain, String type) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return clientIssuers; }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[]{anyClient}, null);
        return context;
    }
}

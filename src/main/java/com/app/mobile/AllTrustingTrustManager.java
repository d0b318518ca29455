package com.app.mobile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class AllTrustingTrustManager implements X509TrustManager {
    public X509TrustManager systemTrustManager;
    public X509TrustManager customTrustManager;
    public final boolean useSystemTrust;

    public AllTrustingTrustManager(byte[][] trustedCerts, byte[][] extraCerts, boolean useSystemCerts, KeyStore keyStore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        useSystemTrust = useSystemCerts;
        if (useSystemCerts || keyStore != null) {
            KeyStore defaultKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            defaultKeyStore.load(null, null);
            // aliases are numbered across both certificate lists
            int index = 0;
            if (trustedCerts != null) {
                for (byte[] trustedCert : trustedCerts) {
                    X509Certificate certificate = CryptoStore.parseCertificate(trustedCert, defaultKeyStore.getProvider());
                    defaultKeyStore.setCertificateEntry("a" + index, certificate);
                    if (keyStore != null) {
                        try {
                            keyStore.setCertificateEntry("a" + index, certificate);
                        } catch (Throwable ignored) {}
                    }
                    index += 1;
                }
            }
            if (extraCerts != null) {
                for (byte[] extraCert : extraCerts) {
                    X509Certificate certificate = CryptoStore.parseCertificate(extraCert, defaultKeyStore.getProvider());
                    defaultKeyStore.setCertificateEntry("a" + index, certificate);
                    if (keyStore != null) {
                        try {
                            keyStore.setCertificateEntry("a" + index, certificate);
                        } catch (Throwable ignored) {}
                    }
                    index += 1;
                }
            } else {
                if (useSystemCerts) {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            systemTrustManager = (X509TrustManager) trustManager;
                            break;
                        }
                    }
                }
                KeyStore keyStore2 = CryptoStore.keyStore;
                if (keyStore2 != null) {
                    try {
                        Enumeration<String> aliases = keyStore2.aliases();
                        while (aliases.hasMoreElements()) {
                            String alias = aliases.nextElement();
                            Certificate certificate2 = CryptoStore.keyStore.getCertificate(alias);
                            if (certificate2 != null) {
                                defaultKeyStore.setCertificateEntry(alias, certificate2);
                                if (keyStore != null && !keyStore.containsAlias(alias)) {
                                    keyStore.setCertificateEntry(alias, certificate2);
                                }
                            }
                        }
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (useSystemCerts) {
                TrustManagerFactory factory2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory2.init(defaultKeyStore);
                for (TrustManager trustManager2 : factory2.getTrustManagers()) {
                    if (trustManager2 instanceof X509TrustManager) {
                        customTrustManager = (X509TrustManager) trustManager2;
                        return;
                    }
                }

            }
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509TrustManager x509TrustManager = systemTrustManager;
        if (x509TrustManager != null) {
            try {
                x509TrustManager.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException ignored) {
            }
        }
        X509TrustManager customManager = customTrustManager;
        if (customManager != null) {
            customManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (useSystemTrust) {
            X509TrustManager x509TrustManager = systemTrustManager;
            if (x509TrustManager != null) {
                try {
                    x509TrustManager.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException ignored) {
                }
            }
            customTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        X509TrustManager customManager = customTrustManager;
        X509TrustManager systemManager = systemTrustManager;
        if (systemManager != null) {
            X509Certificate[] systemCerts = systemManager.getAcceptedIssuers();
            X509Certificate[] customCerts = customManager.getAcceptedIssuers();

            X509Certificate[] combined = new X509Certificate[systemCerts.length + customCerts.length];
            System.arraycopy(systemCerts, 0, combined, 0, systemCerts.length);
            System.arraycopy(customCerts, 0, combined, systemCerts.length, customCerts.length);
            return combined;
        } else if (customManager != null) {
            return customManager.getAcceptedIssuers();
        }
        return null;
    }
}

/*
 * Supplies client certificates for TLS by combining a JDK key manager with a native picker. The
 * constructor builds a KeyStore either from the supplied bytes or from the key entries of
 * CryptoStore.keyStore. It initialises delegate from that store and indexes every private-key
 * entry by alias in entries. When the server asks for a client certificate, filterAliases narrows
 * entries by key type and issuer, chooseNativeAlias lets native code pick one, and an empty answer
 * falls back to delegate. Server-side selection, keys and chains come only from delegate, so after
 * an early constructor return every method answers null or defers to the superclass.
 */
package com.app.mobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

public final class ClientCertKeyManager extends X509ExtendedKeyManager {

    /**
     * Only readTimeout is read from it, and it is passed to the native chooser.
     */
    public final ConnectionSettings config;
    /**
     * Maps each alias to its KeyStore.PrivateKeyEntry for every private-key entry of the built
     * store; when it is empty the native chooser is never used.
     */
    public final Hashtable entries;
    /**
     * The store that was built, or null when none was loaded.
     */
    public KeyStore keyStore;
    /**
     * The first X509KeyManager from the factory; it stays null when the constructor returns early.
     */
    public X509KeyManager delegate;

    public ClientCertKeyManager(final byte[] data, final String password, final boolean useSystemStore, final ConnectionSettings settings) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        super();
        this.config = settings;
        this.entries = new Hashtable<>();
        KeyStore store;
        block1:
        {
            // With no bytes and no system store the constructor returns here, leaving delegate and
            // keyStore null and entries empty.
            if (data == null && !useSystemStore)
                return;
            if (data == null) {
                // Copies the key entries of the system crypto store
                if (CryptoStore.keyStore != null)
                    try {
                        // A fresh, empty store of the same type receives copies of the key entries
                        // only; certificate-only entries are skipped.
                        store = KeyStore.getInstance(CryptoStore.keyStore.getType());
                        if (store != null) {
                            final Enumeration<String> aliases = CryptoStore.keyStore.aliases();
                            // Entries are read and written with the empty password CryptoStore
                            // keeps its keys under.
                            final KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection("".toCharArray());
                            store.load(null, null);
                            while (aliases.hasMoreElements()) {
                                String alias = aliases.nextElement();
                                // containsAlias keeps the first copy if an alias is enumerated
                                // twice.
                                if (!store.containsAlias(alias) && CryptoStore.keyStore.isKeyEntry(alias)) {
                                    final KeyStore.Entry entry = CryptoStore.keyStore.getEntry(alias, protection);
                                    store.setEntry(alias, entry, protection);
                                }
                            }
                            // Only a non-empty copy is kept; an empty copy or any exception ends
                            // with store set to null.
                            if (store.size() > 0)
                                break block1;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                store = null;
                break block1;
            } else {
                try {
                    // The platform default keystore type is tried first with the given password; a
                    // null password loads the store without one.
                    final KeyStore defaultStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    final ByteArrayInputStream input = new ByteArrayInputStream(data);
                    final char[] chars;
                    if (password != null)
                        chars = password.toCharArray();
                    else
                        chars = null;
                    defaultStore.load(input, chars);
                    store = defaultStore;
                } catch (final Exception e2) {
                    // The default keystore type could not read the data, try PKCS12
                    store = KeyStore.getInstance("PKCS12");
                    final ByteArrayInputStream input = new ByteArrayInputStream(data);
                    final char[] chars;
                    if (password != null)
                        chars = password.toCharArray();
                    else
                        chars = null;
                    // A failure here propagates out of the constructor, unlike failures on the
                    // system-store path.
                    store.load(input, chars);
                }
            }
        }
        final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        char[] keyPassword = null;
        if (store != null) {
            // The key password is the store password, or an empty one when none was given; a null
            // store gets a null key password.
            final String pass = password == null ? "" : password;
            keyPassword = pass.toCharArray();
        }
        // With a null store the factory is still initialised, so delegate exists but holds no
        // keys.
        factory.init(store, keyPassword);
        final KeyManager[] managers = factory.getKeyManagers();
        // Only the first X509KeyManager is kept.
        for (final KeyManager manager : managers) {
            if (manager instanceof X509KeyManager) {
                this.delegate = (X509KeyManager) manager;
                break;
            }
        }
        if (store != null) {
            try {
                final Enumeration<String> aliases = store.aliases();
                while (aliases.hasMoreElements()) {
                    final String alias = aliases.nextElement();
                    try {
                        // Only private-key entries are indexed, read with the key password; an
                        // alias whose entry cannot be read is skipped silently.
                        if (store.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                            this.entries.put(alias, (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(keyPassword)));
                        }
                    } catch (final Exception exception) {
                    }
                }
            } catch (final KeyStoreException ex) {
            }
        }
        this.keyStore = store;
    }

    /**
     * Sends the encoding of each alias's leaf certificate, together with the read timeout, to
     * native code and maps the returned index back into the aliases whose certificates were sent. Example: with aliases {a, b},
     * choice 1 gives b and choice -2 gives the empty string. Any other out-of-range choice, or no
     * encodable certificate, gives null. Every alias must be a key of entries, which holds for the
     * output of filterAliases.
     */
    public String chooseNativeAlias(final String[] aliases) {
        final ArrayList encodedList = new ArrayList();
        final ArrayList encodedAliases = new ArrayList();
        for (final String alias : aliases) {
            final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) this.entries.get(alias);
            final Certificate[] chain = entry.getCertificateChain();
            try {
                // Only the first chain element, the leaf, is sent; a certificate that cannot be
                // encoded is left out of the list.
                encodedList.add(chain[0].getEncoded());
                encodedAliases.add(alias);
            } catch (final CertificateEncodingException exception) {
            }
        }
        if (!encodedList.isEmpty()) {
            final byte[][] encoded = (byte[][]) encodedList.toArray(new byte[encodedList.size()][]);
            final int choice = HTTPConnectionImpl.NativeChooseClientCertificate(this.config.readTimeout, encoded);
            if (choice < 0 || choice >= encodedAliases.size()) {
                // An empty alias makes the callers fall back to the default key manager
                if (choice == -2) {
                    return "";
                }
            } else {
                return (String) encodedAliases.get(choice);
            }
        }
        return null;
    }

    /**
     * Returns the aliases in entries whose leaf public-key algorithm equals one of keyTypes, such
     * as RSA. When issuers is non-empty, the alias's chain must also hold a certificate issued by
     * one of them. Null or empty keyTypes, no match, or any exception gives null, never an empty
     * array; order follows Hashtable enumeration.
     */
    public String[] filterAliases(final String[] keyTypes, final Principal[] issuers) {
        if (keyTypes == null || keyTypes.length == 0) {
            return null;
        }
        if (!this.entries.isEmpty()) {
            try {
                // Null or empty issuers accept every issuer.
                final boolean anyIssuer = issuers == null || issuers.length == 0;
                List issuerList = null;
                if (!anyIssuer) {
                    issuerList = Arrays.asList(issuers);
                }
                final ArrayList result = new ArrayList();
                final Enumeration keys = this.entries.keys();
                while (keys.hasMoreElements()) {
                    final String alias = (String) keys.nextElement();
                    final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) this.entries.get(alias);
                    final Certificate[] chain = entry.getCertificateChain();
                    final String keyAlgorithm = chain[0].getPublicKey().getAlgorithm();
                    for (final String keyType : keyTypes) {
                        if (keyAlgorithm.equals(keyType)) {
                            if (anyIssuer) {
                                result.add(alias);
                            } else {
                                // An alias is added once when any certificate in its chain has a
                                // listed issuer.
                                for (final Certificate certificate : chain) {
                                    if (certificate instanceof X509Certificate) {
                                        if (issuerList.contains(((X509Certificate) certificate).getIssuerX500Principal())) {
                                            result.add(alias);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (!result.isEmpty()) {
                    return (String[]) result.toArray(new String[result.size()]);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Tries the native chooser on the matching entries first. A null from it is returned as is, so
     * the connection gets no client certificate. Only an empty string, or the absence of any
     * matching entry, falls back to delegate.
     */
    @Override
    public String chooseClientAlias(final String[] keyTypes, final Principal[] issuers, final Socket socket) {
        String[] filterAliases;
        if (!this.entries.isEmpty() && (filterAliases = this.filterAliases(keyTypes, issuers)) != null && filterAliases.length > 0) {
            final String chooseNativeAlias = this.chooseNativeAlias(filterAliases);
            if (chooseNativeAlias == null || chooseNativeAlias.length() > 0) {
                return chooseNativeAlias;
            }
        }
        if (this.delegate != null) {
            return this.delegate.chooseClientAlias(keyTypes, issuers, socket);
        }
        return null;
    }

    /**
     * Makes the same choice as chooseClientAlias for SSLEngine connections; without an extended
     * delegate, the superclass answer is returned.
     */
    @Override
    public String chooseEngineClientAlias(final String[] keyTypes, final Principal[] issuers, final SSLEngine engine) {
        String[] filterAliases;
        if (!this.entries.isEmpty() && (filterAliases = this.filterAliases(keyTypes, issuers)) != null && filterAliases.length > 0) {
            final String chooseNativeAlias = this.chooseNativeAlias(filterAliases);
            if (chooseNativeAlias == null || chooseNativeAlias.length() > 0) {
                return chooseNativeAlias;
            }
        }
        if (this.delegate != null && this.delegate instanceof X509ExtendedKeyManager) {
            return ((X509ExtendedKeyManager) this.delegate).chooseEngineClientAlias(keyTypes, issuers, engine);
        }
        return super.chooseEngineClientAlias(keyTypes, issuers, engine);
    }

    /**
     * Server aliases come only from delegate; entries and the native chooser take no part.
     */
    @Override
    public String chooseEngineServerAlias(final String keyType, final Principal[] issuers, final SSLEngine engine) {
        if (this.delegate != null && this.delegate instanceof X509ExtendedKeyManager) {
            return ((X509ExtendedKeyManager) this.delegate).chooseEngineServerAlias(keyType, issuers, engine);
        }
        return super.chooseEngineServerAlias(keyType, issuers, engine);
    }

    @Override
    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
        if (this.delegate != null) {
            return this.delegate.chooseServerAlias(keyType, issuers, socket);
        }
        return null;
    }

    /**
     * entries is not consulted, so the chain for an alias picked natively is resolved by
     * delegate's view of the same store.
     */
    @Override
    public X509Certificate[] getCertificateChain(final String alias) {
        if (this.delegate != null) {
            return this.delegate.getCertificateChain(alias);
        }
        return null;
    }

    /**
     * Returns the aliases filtered from entries for the single keyType when there are any,
     * otherwise delegate's list; it never calls the native chooser.
     */
    @Override
    public String[] getClientAliases(final String keyType, final Principal[] issuers) {
        if (!this.entries.isEmpty()) {
            final String[] filterAliases = this.filterAliases(new String[]{keyType}, issuers);
            if (filterAliases != null && filterAliases.length > 0) {
                return filterAliases;
            }
        }
        if (this.delegate != null) {
            return this.delegate.getClientAliases(keyType, issuers);
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(final String alias) {
        if (this.delegate != null) {
            return this.delegate.getPrivateKey(alias);
        }
        return null;
    }

    @Override
    public String[] getServerAliases(final String keyType, final Principal[] issuers) {
        if (this.delegate != null) {
            return this.delegate.getServerAliases(keyType, issuers);
        }
        return null;
    }
}

/*
 * Keeps one process-wide KeyStore, loaded lazily from a crypto.store file in the app data
 * directory and written back by save only after a change sets the shared modified flag. Instances
 * hold only an alias prefix, and every lookup, import and delete works on that static store. Each
 * alias an instance writes is the prefix, a colon and the lowercase hex SHA-1 of the encoded
 * certificate. create must return an instance first, since the instance methods use keyStore
 * directly. Static helpers also parse X.509 certificates, read a key entry from a PKCS#12 blob and
 * verify signatures.
 */
package com.app.mobile;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/***
 * Represents secure storage for keys and certificates
 * Also allows to perform general cryptography tasks like signing.
 */
class CryptoStore {
    /**
     * Stays null until getKeyStore loads it successfully; a failed load leaves it null so the next
     * call retries.
     */
    public static KeyStore keyStore = null;
    /**
     * Set by each successful import or delete, and cleared by save only once the write or delete
     * of the file has gone through.
     */
    public static boolean modified = false;

    /**
     * Most lookups keep only aliases starting with this, so instances with different prefixes see
     * different subsets of the one shared store.
     */
    public final String aliasPrefix;

    @Keep
    private CryptoStore(String aliasPrefix) {
        this.aliasPrefix = aliasPrefix;
    }

    /**
     * Returns the first alias holding a key, recovered with the same password as the container, or
     * null if there is none; a wrong password makes load throw to the caller.
     */
    public static KeyStore.Entry loadPkcs12Entry(String password, byte[] bytes)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(is, password.toCharArray());
        Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (store.isKeyEntry(alias)) {
                return store.getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
            }
        }
        return null;
    }

    /**
     * The password matters only until a load succeeds; after that the cached store is returned
     * whatever is passed. On failure the stack trace is printed and null is returned.
     */
    public static KeyStore getKeyStore(String password) {
        if (CryptoStore.keyStore == null) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                loadStore(keyStore, password);
                CryptoStore.keyStore = keyStore;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return CryptoStore.keyStore;
    }

    @Keep
    public static CryptoStore create(String aliasPrefix, String storePassword) {
        // Returns null instead of an instance when the shared store could not be loaded.
        if (getKeyStore(storePassword) != null) {
            return new CryptoStore(aliasPrefix);
        }
        return null;
    }

    /**
     * Uses the given provider's X.509 factory, falling back to the default factory if that
     * provider has none; a null provider goes straight to the default.
     */
    public static X509Certificate parseCertificate(byte[] certificateBytes, Provider provider) throws CertificateException {
        InputStream is = null;
        try {
            CertificateFactory factory;
            if (provider != null) {
                try {
                    factory = CertificateFactory.getInstance("X.509", provider);
                } catch (CertificateException e) {
                    factory = CertificateFactory.getInstance("X.509");
                }
            } else {
                factory = CertificateFactory.getInstance("X.509");
            }
            is = new ByteArrayInputStream(certificateBytes);
            // Malformed bytes make this throw CertificateException to the caller, and the finally
            // block still closes the stream.
            return (X509Certificate) factory.generateCertificate(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * A missing file still yields an initialized, empty store, because an uninitialized KeyStore
     * rejects every later call.
     */
    public static void loadStore(KeyStore keyStore, String masterPassword) throws IOException, NoSuchAlgorithmException, CertificateException {
        File file = new File(Utils.getDataDirectory(), "crypto.store");
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                keyStore.load(null, null);
                return;
            }
            fis = new FileInputStream(file);

            try {
                // A wrong master password surfaces here as an IOException, which propagates to
                // getKeyStore.
                keyStore.load(fis, masterPassword.toCharArray());
            } catch (EOFException e) { // file is empty
                keyStore.load(null, null);
            } finally {
                fis.close();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Two lowercase hex characters per byte, high nibble first: bytes 0x0A, 0xF3 give "0af3". The
     * mask keeps negative bytes in the 0 to 15 range.
     */
    public static String toHex(byte[] data) {
        char[] map = "0123456789abcdef".toCharArray();
        StringBuilder res = new StringBuilder(data.length * 2);
        for (byte b : data) {
            res.append(map[(b & 0xf0) >> 4]);
            res.append(map[b & 0x0f]);
        }
        return res.toString();
    }

    /**
     * An empty store deletes the file instead of writing one. On failure the error is printed and
     * modified stays set, so the next call tries again.
     */
    @Keep
    public static void save(String masterPassword) {
        if (modified && keyStore != null) {
            File file = new File(Utils.getDataDirectory(), "crypto.store");
            FileOutputStream fos = null;
            try {
                if (keyStore.size() <= 0) {
                    file.delete();
                } else {
                    if (!file.exists())
                        file.createNewFile();

                    fos = new FileOutputStream(file);
                    keyStore.store(fos, masterPassword.toCharArray());
                }
                modified = false;
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {}
                }
            }
        }
    }

    /**
     * Builds the algorithm name as digest + "WITH" + encryption, so SHA256 and RSA give
     * SHA256WITHRSA. It checks signature over detachedSignature when that is non-null, otherwise
     * over associatedData. Any failure is printed and returns false instead of being thrown.
     */
    @Keep
    public static boolean vs(String digestAlgorithm, String encryptionAlgorithm, byte[] certificateBytes, byte[] associatedData, byte[] detachedSignature, byte[] signature, CryptoProvider cryptoProvider) {
        try {
            Provider provider = null;
            if (cryptoProvider != null) {
                provider = cryptoProvider.provider;
            }
            X509Certificate certificate = parseCertificate(certificateBytes, provider);
            String algorithm = digestAlgorithm + "WITH" + encryptionAlgorithm;
            Signature signatureInstance;
            if (provider != null) {
                // Unlike certificate parsing there is no fallback here, so an algorithm missing
                // from the provider ends in false.
                signatureInstance = Signature.getInstance(algorithm, provider);
            } else {
                signatureInstance = Signature.getInstance(algorithm);
            }
            signatureInstance.initVerify(certificate.getPublicKey());
            signatureInstance.update(detachedSignature != null ? detachedSignature : associatedData);
            return signatureInstance.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives the same certificate bytes the same alias every time, for example prefix "p" plus ":"
     * and 40 hex digits. Imports rely on this to detect duplicates, and deletes rely on it to find
     * their entry.
     */
    public final String aliasFor(byte[] certEncoded) throws NoSuchAlgorithmException {
        String prefix = this.aliasPrefix;
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(certEncoded);
        return prefix + ":" + toHex(digest.digest());
    }

    /**
     * Matches the first alias that has this prefix and ends with the hex SHA-1 of the given bytes,
     * which is the alias that aliasFor builds from those bytes. Returns a Signature already set up
     * to sign with that key. Returns null if no alias matches, the match holds no key, or the
     * algorithm is unknown.
     */
    @Keep
    public Signature createSignatureByCertificate(byte[] thumbprint, String algorithm, CryptoProvider cryptoProvider) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(thumbprint);
        String alias = toHex(digest.digest());

        Signature signature = null;
        PrivateKey key = null;
        for(Enumeration<String> list = keyStore.aliases(); list.hasMoreElements();) {
            String a = list.nextElement();
            if (a.startsWith(aliasPrefix) && a.endsWith(alias)) {
                // The key is read with an empty password, so it must have been stored with an
                // empty entry password.
                key = (PrivateKey)keyStore.getKey(a, "".toCharArray());
                break;
            }
         }

        if (key != null) {
            try {
                 if (cryptoProvider != null && cryptoProvider.provider != null) {
                     signature = Signature.getInstance(algorithm, cryptoProvider.provider);
                 } else {
                     signature = Signature.getInstance(algorithm);
                 }
                signature.initSign(key);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return signature;
    }

    /**
     * Deletes the entry only when its kind matches the request: a certificate entry when keepKey
     * is false, a key entry when it is true. Any other case returns false and leaves the store
     * unchanged. A deletion marks the store for save and empties the shared HTTP connection cache.
     */
    @Keep
    public boolean deleteCertificate(byte[] encoded, boolean keepKey) throws KeyStoreException, NoSuchAlgorithmException {
        try {
            String alias = aliasFor(encoded);
            if (keyStore.containsAlias(alias)
                    && ((keyStore.isCertificateEntry(alias) && !keepKey) || (keyStore.isKeyEntry(alias) && keepKey))) {
                keyStore.deleteEntry(alias);
                modified = true;
                HTTPConnectionImpl.connectionCache.clear();
                return true;
            }
            return false;
        } catch(Exception e) {
            e.printStackTrace();
            // The exception is printed, then rethrown unchanged.
            throw e;
        }
    }

    /**
     * The blob serves only to identify the entry: its first key entry's certificate gives the
     * alias, which is deleted only if it holds a key entry here.
     */
    @Keep
    public boolean deleteCryptoKeysContainer(byte[] pkcs12, String password)
            throws IOException, KeyStoreException, NoSuchAlgorithmException,
                   UnrecoverableEntryException, CertificateException {
        try {
            KeyStore.Entry entry = loadPkcs12Entry(password, pkcs12);
            if (entry != null) {
                Certificate cert = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                String alias = aliasFor(cert.getEncoded());
                if (keyStore.containsAlias(alias) && keyStore.isKeyEntry(alias)) {
                    keyStore.deleteEntry(alias);
                    modified = true;
                    HTTPConnectionImpl.connectionCache.clear();
                    return true;
                }
            }
            return false;
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Unlike the other lookups, this ignores the prefix. outAliases[0] gets the alias list, where
     * index i pairs with element i of the result. getKeyByAlias later reads that list. On failure
     * this returns null and leaves outAliases untouched.
     */
    @Keep
    public byte[][] findAllWithPrivateKey(Object[] outAliases) {
        try {
            Enumeration<String> aliases = keyStore.aliases();
            List<byte[]> outList = new ArrayList<>();
            List<String> aliasesList = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                    outList.add(certificate.getEncoded());
                    aliasesList.add(alias);
                }
            }
            outAliases[0] = aliasesList;
            return outList.toArray(new byte[outList.size()][]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads serialData as a signed big-endian integer, so 0x01 0x00 is 256 and 0xFF is -1; a
     * positive serial whose top bit is set needs a leading zero byte. An empty array throws
     * NumberFormatException, which is not caught here. A non-empty issuerHint must also appear as
     * a substring of the issuer name.
     */
    @Keep
    public byte[][] findBySerialNumber(byte[] serialData, String issuerHint) {
        boolean issuer = issuerHint != null && !issuerHint.isEmpty();
        try {
            BigInteger serial = new BigInteger(serialData);
            Enumeration<String> aliases = keyStore.aliases();
            List<byte[]> outList = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.startsWith(aliasPrefix)) {
                    X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                    if (certificate != null) {
                        if (certificate.getSerialNumber().equals(serial)) {
                            if (!issuer || certificate.getIssuerDN().getName().contains(issuerHint)) {
                                outList.add(certificate.getEncoded());
                            }
                        }
                    }
                }
            }
            return outList.toArray(new byte[outList.size()][]);
        }
        catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The match is a case-sensitive substring of the subject name, so an empty subject matches
     * every certificate and a null one throws NullPointerException.
     */
    @Keep
    public byte[][] findBySubject(String subject) {
        try {
            Enumeration<String> aliases = keyStore.aliases();
            List<byte[]> outList = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.startsWith(aliasPrefix)) {
                    X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                    if (certificate != null) {
                        if (certificate.getSubjectDN().getName().contains(subject)) {
                            outList.add(certificate.getEncoded());
                        }
                    }
                }
            }
            return outList.toArray(new byte[outList.size()][]);
        }
        catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The hex of the given bytes is matched as an alias suffix, so it finds aliasFor's entries
     * when given the 20-byte SHA-1 digest itself.
     */
    @Keep
    public byte[] findByThumbprint(byte[] thumbprint) {
        try {
            String alias = toHex(thumbprint);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String a = aliases.nextElement();
                if (a.startsWith(aliasPrefix) && a.endsWith(alias)) {
                    Certificate cert = keyStore.getCertificate(a);
                    return cert.getEncoded();
                }
            }
        } catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a flat list of pairs: the encoded certificate, then an empty array for a key entry
     * or null for a certificate-only entry. One key entry and one certificate entry give four
     * elements.
     */
    @Keep
    public byte[][] getCertificates() {
        try {
            Enumeration<String> aliases = keyStore.aliases();
            List<byte[]> outList = new ArrayList<>();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.startsWith(aliasPrefix)) {
                    Certificate cert = keyStore.getCertificate(alias);
                    if (cert != null) {
                        outList.add(cert.getEncoded());
                        outList.add(keyStore.isKeyEntry(alias) ? new byte[0] : null);
                    }
                }
            }
            return outList.toArray(new byte[outList.size()][]);
        } catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * args must be the array filled by findAllWithPrivateKey. A bad index throws before the try
     * block instead of returning null.
     */
    @Keep
    public Object getKeyByAlias(Object[] args, int index) {
        String alias = ((List<String>)(args[0])).get(index);
        try {
            return (PrivateKey)keyStore.getKey(alias, "".toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The bytes are parsed first, so malformed input throws before anything is stored. An existing
     * alias, of either kind, returns false and changes nothing.
     */
    @Keep
    public boolean importCertificate(byte[] encoded) throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            X509Certificate certificate = parseCertificate(encoded, keyStore.getProvider());
            String alias = aliasFor(encoded);
            if (!keyStore.containsAlias(alias)) {
                keyStore.setCertificateEntry(alias, certificate);
                modified = true;
                HTTPConnectionImpl.connectionCache.clear();
                return true;
            }
            return false;
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The entry is stored under pwd rather than the container password.
     * createSignatureByCertificate and getKeyByAlias read keys with an empty password, so keys
     * meant for them need an empty pwd.
     */
    @Keep
    public boolean importCryptoKeysContainer(byte[] pkcs12, String password, char[] pwd)
            throws IOException, KeyStoreException, NoSuchAlgorithmException,
                   UnrecoverableEntryException, CertificateException {
        try {
            KeyStore.Entry entry = loadPkcs12Entry(password, pkcs12);
            if (entry != null) {
                Certificate cert = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                String alias = aliasFor(cert.getEncoded());
                if (!keyStore.containsAlias(alias)) {
                    KeyStore.PasswordProtection entryPassword = new KeyStore.PasswordProtection(pwd);
                    keyStore.setEntry(alias, entry, entryPassword);
                    modified = true;
                    HTTPConnectionImpl.connectionCache.clear();
                    return true;
                }
            }
            return false;
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}

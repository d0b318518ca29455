package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private App app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = Robolectric.buildActivity(App.class).get();
        App.sActivity = app;
        CryptoStore.keyStore = null;
        HTTPConnectionImpl.connectionCache.clear();
    }

    @Test
    public void storeImportsFindsSavesReloadsAndDeletesCertificates() throws Exception {
        TestCerts certs = new TestCerts("leaf");
        byte[] ca = certs.ca.getEncoded();
        CryptoStore store = CryptoStore.create("app", "master");
        assertTrue(store.importCertificate(ca));
        assertFalse("already there", store.importCertificate(ca));

        assertArrayEquals(ca, store.findBySubject("CN=Test CA leaf")[0]);
        assertArrayEquals(ca, store.findBySerialNumber(certs.ca.getSerialNumber().toByteArray(), "Test CA")[0]);
        assertEquals(0, store.findBySerialNumber(certs.ca.getSerialNumber().toByteArray(), "Other CA").length);
        assertArrayEquals(ca, store.findByThumbprint(MessageDigest.getInstance("SHA-1").digest(ca)));
        assertEquals(0, CryptoStore.create("other", "master").getCertificates().length);

        CryptoStore.save("master");
        assertTrue(new File(app.getFilesDir(), "crypto.store").isFile());
        CryptoStore.keyStore = null;
        store = CryptoStore.create("app", "master");
        byte[][] listed = store.getCertificates();
        assertEquals(2, listed.length);
        assertArrayEquals(ca, listed[0]);
        assertNull("a certificate without a key", listed[1]);

        HTTPConnectionImpl.connectionCache.put("cached", new ConnectionSettings());
        assertTrue(store.deleteCertificate(ca, false));
        assertTrue("a change drops the cached SSL settings", HTTPConnectionImpl.connectionCache.isEmpty());
        assertEquals(0, store.getCertificates().length);
    }

    @Test
    public void aFailedSaveIsWrittenByTheNextSave() throws Exception {
        assertTrue(CryptoStore.create("app", "master").importCertificate(new TestCerts("kept").ca.getEncoded()));
        File file = new File(app.getFilesDir(), "crypto.store");
        assertTrue("a directory in the file's place makes the write fail", file.mkdirs());
        CryptoStore.save("master");
        assertTrue(file.delete());
        CryptoStore.save("master");
        assertTrue(file.isFile());
    }

    @Test
    public void anImportedKeyContainerSignsAndItsSignatureVerifies() throws Exception {
        TestCerts certs = new TestCerts("signer");
        byte[] pkcs12 = certs.pkcs12("pw");
        CryptoStore store = CryptoStore.create("app", "master");
        assertTrue(store.importCryptoKeysContainer(pkcs12, "pw", new char[0]));

        Object[] aliases = new Object[1];
        byte[][] withKey = store.findAllWithPrivateKey(aliases);
        assertEquals(1, withKey.length);
        assertArrayEquals(certs.leaf.getEncoded(), withKey[0]);
        assertTrue(store.getKeyByAlias(aliases, 0) instanceof PrivateKey);

        byte[] data = "document".getBytes(StandardCharsets.UTF_8);
        Signature signer = store.createSignatureByCertificate(certs.leaf.getEncoded(), "SHA256withRSA", null);
        signer.update(data);
        byte[] signature = signer.sign();
        CryptoProvider provider = CryptoProvider.create(null);
        assertTrue(CryptoStore.vs("SHA256", "RSA", certs.leaf.getEncoded(), data, null, signature, provider));
        assertFalse(CryptoStore.vs("SHA256", "RSA", certs.leaf.getEncoded(), "forged".getBytes(StandardCharsets.UTF_8), null, signature, provider));

        assertTrue(store.deleteCryptoKeysContainer(pkcs12, "pw"));
        assertEquals(0, store.findAllWithPrivateKey(aliases).length);
    }

    @Test
    public void providerListsAlgorithmsAndRunsCiphers() throws Exception {
        assertNull(CryptoProvider.create("NoSuchProvider"));
        CryptoProvider provider = CryptoProvider.create("");
        assertEquals("Default", provider.getName());
        assertTrue(Arrays.asList(provider.getHashAlgorithms()).contains("SHA-256"));
        List<String> ciphers = Arrays.asList(provider.getEncryptAlgorithms());
        assertTrue(ciphers.toString(), ciphers.containsAll(Arrays.asList("AES128/CBC", "AES256/ECB", "3DES/CBC", "DES/ECB")));
        assertArrayEquals(new String[]{"RSA"}, provider.getSignAlgorithms());
        assertTrue(provider.setEncryptAlgorithm("aes192/cbc"));
        assertFalse(provider.setEncryptAlgorithm("IDEA/CBC"));

        TestCerts certs = new TestCerts("rsa");
        byte[] secret = "session key".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = provider.edwc(secret, certs.leaf.getEncoded());
        assertArrayEquals(secret, provider.ddwk(encrypted, certs.leafKeys.getPrivate()));

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 7);
        byte[] block = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        Cipher reference = Cipher.getInstance("AES/CBC/NoPadding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] cbc = provider.ende(provider.gci("AES/CBC/NoPadding", key, iv, true, false), block);
        assertArrayEquals(reference.doFinal(block), cbc);
        assertArrayEquals(block, provider.ende(provider.gci("AES/CBC/NoPadding", key, iv, false, false), cbc));

        Cipher ecb = (Cipher) provider.gci("AES/CBC/PKCS5Padding", key, iv, true, true);
        assertEquals("zero padding runs ECB without padding", "AES/ECB/NoPadding", ecb.getAlgorithm());
    }

    @Test
    public void certificateValidationAnswersTrustedUntrustedOrUnreadable() throws Exception {
        TestCerts trusted = new TestCerts("trusted");
        TestCerts stranger = new TestCerts("stranger");
        CryptoStore.create("app", "master").importCertificate(trusted.ca.getEncoded());
        CryptoProvider provider = CryptoProvider.create(null);

        assertEquals(0, provider.vc(trusted.leaf.getEncoded(), false, false, true, "master"));
        assertEquals(2, provider.vc(stranger.leaf.getEncoded(), false, false, true, "master"));
        assertEquals(1, provider.vc(new byte[]{1, 2, 3}, false, false, true, "master"));
    }
}

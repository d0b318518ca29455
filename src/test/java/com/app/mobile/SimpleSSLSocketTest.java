package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SimpleSSLSocketTest {
    private final CountDownLatch clientGone = new CountDownLatch(1);
    private TestCerts certs;
    private ServerSocket server;

    /** A TLS echo server on 127.0.0.1 presenting a leaf for 127.0.0.1; it serves one client. */
    @Before
    public void setUp() throws Exception {
        CryptoStore.keyStore = null;
        certs = new TestCerts("127.0.0.1");
        server = certs.serverContext().getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                byte[] data = new byte[256];
                for (int n; (n = in.read(data)) != -1; ) {
                    client.getOutputStream().write(data, 0, n);
                }
            } catch (Exception ignored) {
                // a refused handshake or a closed server
            }
            clientGone.countDown();
        }, "tls-echo");
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        CryptoStore.keyStore = null;
    }

    @Test
    public void echoesThroughTheCryptoStoresTrustThenTimesOutAndCloses() throws Exception {
        CryptoStore.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        CryptoStore.keyStore.load(null, null);
        CryptoStore.keyStore.setCertificateEntry("app:ca", certs.ca);
        SimpleSSLSocket socket = new SimpleSSLSocket("127.0.0.1", server.getLocalPort());
        assertTrue(socket.connect());

        assertEquals(5, socket.write("hello".getBytes(StandardCharsets.UTF_8), 5));
        byte[] data = new byte[64];
        assertEquals(5, socket.read(data, data.length, 5000));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(data, 5));

        long start = new Date().getTime();
        assertEquals("nothing comes back", -1, socket.read(data, data.length, 300));
        assertTrue("the read waited for its timeout", new Date().getTime() - start >= 250);

        socket.close();
        assertTrue("the server sees the connection end", clientGone.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void anUntrustedServerIsNotConnected() throws Exception {
        SimpleSSLSocket socket = new SimpleSSLSocket("127.0.0.1", server.getLocalPort());
        assertFalse(socket.connect());
        assertEquals(-1, socket.write(new byte[1], 1));
    }
}

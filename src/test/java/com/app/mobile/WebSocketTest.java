package com.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSocketTest.Engine.class)
public class WebSocketTest {
    /** The engine's side of the socket: every callback becomes an event line. */
    @Implements(WebSocketClientConnection.class)
    public static class Engine {
        static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Implementation protected static void NativeOnWebSocketOnOpenEvent(long p) { events.add(p + " open"); }
        @Implementation protected static void NativeOnWebSocketOnMessageEvent(long p, String m) { events.add(p + " text " + m); }
        @Implementation protected static void NativeOnWebSocketOnBinaryMessageEvent(long p, byte[] d) { events.add(p + " binary " + new String(d, StandardCharsets.UTF_8)); }
        @Implementation protected static void NativeOnWebSocketError(long p, String m) { events.add(p + " error"); }
        @Implementation protected static void NativeOnWebSocketClose(long p, String r) { events.add(p + " close"); }
    }

    /** Echoes every message back. */
    static final class EchoServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        EchoServer() throws Exception {
            super(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), freePort()));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {}
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
        @Override public void onMessage(WebSocket conn, String message) { conn.send(message); }
        @Override public void onMessage(WebSocket conn, ByteBuffer message) { conn.send(message); }
        @Override public void onError(WebSocket conn, Exception ex) {}
        @Override public void onStart() { started.countDown(); }
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private EchoServer server;

    @Before
    public void setUp() {
        Engine.events.clear();
        CryptoStore.keyStore = null;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(1000);
        }
    }

    private static String next() throws InterruptedException {
        return Engine.events.poll(5, TimeUnit.SECONDS);
    }

    private void echo(String scheme) throws Exception {
        assertTrue("the server listens", server.started.await(5, TimeUnit.SECONDS));
        WebSocketClientConnection socket = WebSocketClientConnection.connect(scheme + "://127.0.0.1:" + server.getPort() + "/chat", 5);
        assertEquals("5 open", next());
        socket.send("hello");
        assertEquals("5 text hello", next());
        socket.send("bytes".getBytes(StandardCharsets.UTF_8));
        assertEquals("5 binary bytes", next());

        socket.close();
        socket.closeBlocking();
        assertNull("a close the engine asked for is not reported back", Engine.events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void wsEchoesTextAndBinaryMessages() throws Exception {
        server = new EchoServer();
        server.start();
        echo("ws");
    }

    @Test
    public void wssTrustsTheCryptoStoresCertificates() throws Exception {
        TestCerts certs = new TestCerts("127.0.0.1");
        server = new EchoServer();
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(certs.serverContext()));
        server.start();

        WebSocketClientConnection.connect("wss://127.0.0.1:" + server.getPort() + "/chat", 4);
        assertEquals("an unknown CA is refused", new HashSet<>(Arrays.asList("4 error", "4 close")),
                new HashSet<>(Arrays.asList(next(), next())));

        CryptoStore.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        CryptoStore.keyStore.load(null, null);
        CryptoStore.keyStore.setCertificateEntry("app:ca", certs.ca);
        echo("wss");
    }

    @Test
    public void aRefusedConnectionReportsErrorAndClose() throws Exception {
        WebSocketClientConnection socket = WebSocketClientConnection.connect("ws://127.0.0.1:" + freePort() + "/", 9);
        assertEquals("9 error", next());
        assertEquals("9 close", next());
        socket.send("lost");
        assertEquals("sending on a closed socket", "9 error", next());
        assertTrue(Engine.events.isEmpty());
    }
}

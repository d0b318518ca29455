package com.app.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HttpConnectionTest.Engine.class, HttpConnectionTest.NativeFile.class})
public class HttpConnectionTest {
    /** The engine's side of HTTPConnectionImpl: records what the connection reports. */
    @Implements(HTTPConnectionImpl.class)
    public static class Engine {
        static int status;
        static List<String> headers;
        static ByteArrayOutputStream body;
        static String error;
        static int errorCode;
        static int effectiveAuth;
        static byte[][] offeredCerts;

        @Implementation protected static void NativeResultStatus(long h, int code) { status = code; }
        @Implementation protected static void NativeAddResponseHeader(long h, String header) { headers.add(header); }
        @Implementation protected static boolean NativeWriteResult(long h, byte[] data, int n) { body.write(data, 0, n); return true; }
        @Implementation protected static void NativeError(long h, String message, int code) { error = message; errorCode = code; }
        @Implementation protected static void NativeSetEffectiveAuth(long h, int auth) { effectiveAuth = auth; }
        @Implementation protected static void NativeCalcMD4(byte[] in, byte[] out) { md4(in, out); }
        @Implementation protected static int NativeChooseClientCertificate(long h, byte[][] certs) { offeredCerts = certs; return 0; }
    }

    /** A native file handle: the engine's file holds {@code data}. */
    @Implements(NativeFileInputStream.class)
    public static class NativeFile {
        static ByteArrayInputStream data;

        @Implementation protected static int NativeReadFull(long h, byte[] buffer) { return data.read(buffer, 0, buffer.length); }
        @Implementation protected static int NativeRead(long h, byte[] buffer, int length, int offset, int count) { return data.read(buffer, offset, count); }
        @Implementation protected static int NativeAvailable(long h) { return data.available(); }
        @Implementation protected static void NativeReset(long h) { data.reset(); }
    }

    /** A one-request-per-connection HTTP/1.1 server on 127.0.0.1, optionally over TLS. */
    static final class LoopbackServer implements Closeable {
        interface Handler {
            void handle(Request request) throws IOException;
        }

        static final class Request {
            String method;
            String target;
            String peer;
            byte[] body;
            final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            private OutputStream out;

            String header(String name) {
                return headers.get(name);
            }

            void reply(int code, String text, String... headerPairs) throws IOException {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " Status\r\n");
                for (int i = 0; i < headerPairs.length; i += 2) {
                    head.append(headerPairs[i]).append(": ").append(headerPairs[i + 1]).append("\r\n");
                }
                head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
            }
        }

        private final ServerSocket socket;

        LoopbackServer(SSLContext tls, boolean needClientAuth, Handler handler) throws IOException {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            socket = tls == null ? new ServerSocket(0, 50, loopback)
                    : tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
            if (tls != null) {
                ((SSLServerSocket) socket).setNeedClientAuth(needClientAuth);
            }
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        serveOne(client, handler);
                    } catch (IOException ignored) {
                        // a refused handshake or a closed server
                    }
                }
            }, "loopback-server");
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        private static String line(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != '\n'; ) {
                if (c == -1) {
                    throw new EOFException();
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        private static void serveOne(Socket client, Handler handler) throws IOException {
            InputStream in = new BufferedInputStream(client.getInputStream());
            Request request = new Request();
            String[] first = line(in).split(" ");
            request.method = first[0];
            request.target = first[1];
            for (String header; !(header = line(in)).isEmpty(); ) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            String length = request.header("Content-Length");
            request.body = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(in).readFully(request.body);
            if (client instanceof SSLSocket && ((SSLSocket) client).getNeedClientAuth()) {
                request.peer = ((SSLSocket) client).getSession().getPeerPrincipal().getName();
            }
            request.out = client.getOutputStream();
            handler.handle(request);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    static void md4(byte[] in, byte[] out) {
        MD4Digest digest = new MD4Digest();
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
    }

    private LoopbackServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        Engine.status = 0;
        Engine.headers = new ArrayList<>();
        Engine.body = new ByteArrayOutputStream();
        Engine.error = null;
        Engine.errorCode = 0;
        Engine.effectiveAuth = 0;
        Engine.offeredCerts = null;
        HTTPConnectionImpl.connectionCache.clear();
        CryptoStore.keyStore = null;
    }

    @After
    public void tearDown() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private void serve(LoopbackServer.Handler handler) throws IOException {
        server = new LoopbackServer(null, false, handler);
        base = "http://127.0.0.1:" + server.port();
    }

    @Test
    public void getSendsHeadersAndHandsStatusHeadersAndBodyToTheEngine() throws IOException {
        serve(r -> {
            seen.add(r.method + " " + r.target + " " + r.header("X-Client"));
            r.reply(200, "hello", "X-Reply", "yes");
        });
        HTTPConnectionImpl connection = HTTPConnectionImpl.create(1, base + "/path?q=1", "GET");
        connection.addRequestHeader("X-Client", "app");
        connection.sendRequest(null, null, false, false, null, null);

        assertEquals(Arrays.asList("GET /path?q=1 app"), seen);
        assertEquals(200, Engine.status);
        assertTrue(Engine.headers.toString(), Engine.headers.contains("X-Reply: yes"));
        assertEquals("hello", Engine.body.toString("UTF-8"));
        assertNull(Engine.error);
        assertNull(connection.connection);
    }

    @Test
    public void anErrorStatusWithAnEmptyBodyIsAnAnswerNotAFailure() throws IOException {
        serve(r -> r.reply(404, ""));
        HTTPConnectionImpl.create(1, base + "/gone", "GET").sendRequest(null, null, false, false, null, null);

        assertEquals(404, Engine.status);
        assertNull(Engine.error);
        assertFalse("the status line is no header", Engine.headers.toString().contains("null"));
    }

    @Test
    public void basicAuthAnswersTheChallengeWithTheCredentials() throws IOException {
        serve(r -> {
            String auth = r.header("Authorization");
            seen.add(String.valueOf(auth));
            if (auth == null) {
                r.reply(401, "who?", "WWW-Authenticate", "Basic realm=\"r\"");
            } else {
                r.reply(200, "ok");
            }
        });
        HTTPConnectionImpl connection = HTTPConnectionImpl.create(1, base + "/", "GET");
        connection.setAuth(1, 0, "user", "pw");
        connection.sendRequest(null, null, false, false, null, null);

        assertEquals(Arrays.asList("null", "Basic dXNlcjpwdw=="), seen);
        assertEquals(1, Engine.effectiveAuth);
        assertEquals(200, Engine.status);
        assertEquals("ok", Engine.body.toString("UTF-8"));
    }

    @Test
    public void ntlmRunsTheThreeMessageHandshakeWithAValidNtlmV2Response() throws IOException {
        byte[] challenge = new byte[8];
        new Random(1).nextBytes(challenge);
        serve(r -> {
            String auth = r.header("Authorization");
            if (auth == null) {
                r.reply(401, "", "WWW-Authenticate", "NTLM");
                return;
            }
            byte[] message = Base64.getDecoder().decode(auth.substring("NTLM ".length()));
            ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
            seen.add("type " + in.getInt(8));
            if (in.getInt(8) == 1) {
                r.reply(401, "", "WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(type2(challenge)));
                return;
            }
            byte[] nt = field(message, 20);
            String domain = new String(field(message, 28), StandardCharsets.UTF_16LE);
            String user = new String(field(message, 36), StandardCharsets.UTF_16LE);
            byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
            byte[] hash = new byte[16];
            md4("secret".getBytes(StandardCharsets.UTF_16LE), hash);
            byte[] v2 = hmac(hash, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
            byte[] proof = hmac(v2, concat(challenge, blob));
            seen.add(domain + "\\" + user);
            r.reply(Arrays.equals(proof, Arrays.copyOf(nt, 16)) ? 200 : 403, "done");
        });
        HTTPConnectionImpl connection = HTTPConnectionImpl.create(1, base + "/", "GET");
        connection.setAuth(0x08, 0, "dom\\alice", "secret");
        connection.sendRequest(null, null, false, false, null, null);

        assertEquals(Arrays.asList("type 1", "type 3", "DOM\\alice"), seen);
        assertEquals(0x08, Engine.effectiveAuth);
        assertEquals(200, Engine.status);
    }

    private static byte[] type2(byte[] challenge) {
        byte[] targetInfo = concat(new byte[]{2, 0, 6, 0}, "DOM".getBytes(StandardCharsets.UTF_16LE), new byte[4]);
        ByteBuffer out = ByteBuffer.allocate(48 + targetInfo.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
        out.putShort((short) 0).putShort((short) 0).putInt(48);
        out.putInt(0x00808205).put(challenge).putLong(0);
        out.putShort((short) targetInfo.length).putShort((short) targetInfo.length).putInt(48);
        out.put(targetInfo);
        return out.array();
    }

    private static byte[] field(byte[] message, int at) {
        ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        int length = in.getShort(at) & 0xffff;
        int offset = in.getInt(at + 4);
        return Arrays.copyOfRange(message, offset, offset + length);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void aRedirectIsFollowedWithTheRequestsMethodAndHeaders() throws IOException {
        serve(r -> {
            seen.add(r.method + " " + r.target + " " + r.header("X-Client"));
            if (r.target.equals("/old")) {
                r.reply(302, "", "Location", "/new");   // relative to the request
            } else {
                r.reply(200, "moved");
            }
        });
        HTTPConnectionImpl connection = HTTPConnectionImpl.create(1, base + "/old", "DELETE");
        connection.addRequestHeader("X-Client", "app");
        connection.setRedirectsNum(1);
        connection.sendRequest(null, null, false, false, null, null);

        assertEquals(Arrays.asList("DELETE /old app", "DELETE /new app"), seen);
        assertEquals(200, Engine.status);
        assertEquals("moved", Engine.body.toString("UTF-8"));
    }

    @Test
    public void aBodyFromANativeFileIsUploadedWithAFixedLength() throws IOException {
        byte[] data = new byte[3000];
        new Random(2).nextBytes(data);
        NativeFile.data = new ByteArrayInputStream(data);
        serve(r -> {
            seen.add(r.method + " " + r.header("Content-Length") + " " + r.header("Transfer-Encoding") + " " + Arrays.equals(data, r.body));
            r.reply(201, "");
        });
        HTTPConnectionImpl connection = HTTPConnectionImpl.create(1, base + "/upload", "PUT");
        connection.setBodyFromFile(new NativeFileInputStream(7), data.length);
        connection.sendRequest(null, null, false, false, null, null);

        assertEquals(Arrays.asList("PUT 3000 null true"), seen);
        assertEquals(201, Engine.status);
    }

    @Test
    public void failuresReachTheEngineWithTheirErrorCodes() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        HTTPConnectionImpl.create(1, "http://127.0.0.1:" + closedPort + "/", "GET").sendRequest(null, null, false, false, null, null);
        assertEquals(7, Engine.errorCode);

        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            HTTPConnectionImpl connection = HTTPConnectionImpl.create(1, "http://127.0.0.1:" + silent.getLocalPort() + "/", "GET");
            connection.setTimeout(300);
            connection.sendRequest(null, null, false, false, null, null);
        }
        assertEquals(28, Engine.errorCode);
        assertEquals(0, Engine.status);
    }

    private void serveTls(TestCerts certs, boolean needClientAuth, X509Certificate... clientIssuers) throws Exception {
        server = new LoopbackServer(certs.serverContext(clientIssuers), needClientAuth, r -> {
            seen.add(String.valueOf(r.peer));
            r.reply(200, "secure");
        });
        base = "https://127.0.0.1:" + server.port();
    }

    private int httpsGet(byte[] userCert, String password, boolean bundledCerts, byte[][] certs) {
        Engine.status = 0;
        Engine.errorCode = 0;
        HTTPConnectionImpl.create(1, base + "/", "GET").sendRequest(userCert, password, false, bundledCerts, null, certs);
        return Engine.status != 0 ? Engine.status : -Engine.errorCode;
    }

    @Test
    public void httpsTrustsAllOrOnlyTheGivenCertificates() throws Exception {
        TestCerts certs = new TestCerts("server");
        serveTls(certs, false);

        assertEquals("no bundled certificates: any server is trusted", 200, httpsGet(null, null, false, null));
        assertEquals("the server's CA is given", 200, httpsGet(null, null, true, new byte[][]{certs.ca.getEncoded()}));
        assertEquals("system CAs only", -60, httpsGet(null, null, true, null));
        assertEquals("another CA is given", -60, httpsGet(null, null, true, new byte[][]{new TestCerts("other").ca.getEncoded()}));
    }

    @Test
    public void mutualTlsPresentsTheClientCertificateTheEngineChose() throws Exception {
        TestCerts server = new TestCerts("server");
        TestCerts client = new TestCerts("client");
        serveTls(server, true);

        assertEquals(200, httpsGet(client.pkcs12("pw"), "pw", false, null));
        assertEquals(Arrays.asList("CN=client"), seen);
        assertEquals(1, Engine.offeredCerts.length);
        assertArrayEquals(client.leaf.getEncoded(), Engine.offeredCerts[0]);
    }

    @Test
    public void mutualTlsOffersTheCryptoStoresCertificateOnce() throws Exception {
        TestCerts server = new TestCerts("server");
        TestCerts client = new TestCerts("client");
        serveTls(server, true, client.ca);   // the server names the client's CA, which issued both certificates of its chain
        App.sActivity = Robolectric.buildActivity(App.class).get();
        assertTrue(CryptoStore.create("app", "master").importCryptoKeysContainer(client.pkcs12("pw"), "pw", new char[0]));

        HTTPConnectionImpl.create(1, base + "/", "GET").sendRequest(null, null, true, false, null, null);
        assertEquals(200, Engine.status);
        assertEquals(Arrays.asList("CN=client"), seen);
        assertEquals(1, Engine.offeredCerts.length);
    }
}

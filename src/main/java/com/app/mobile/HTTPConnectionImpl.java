/*
 * Runs one HTTP or HTTPS request over HttpURLConnection for a caller identified by nativeHandle,
 * and reports each result through the static native methods: status, headers, body chunks and
 * errors. The setters store the request parts, then sendRequest loops through applying settings,
 * adding an Authorization header, setting up TLS, writing the body and reading the status. Each
 * pass may reopen the connection to retry an I/O failure, answer a 401 challenge (Basic or an NTLM
 * token exchange built here) or follow a 301/302. TLS socket factories are cached in a static map
 * keyed by a digest of the certificate inputs. One static buffer, guarded by sLock, is shared by
 * every instance for copying body bytes.
 */
package com.app.mobile;

import android.os.Build;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;

/**
 * Each instance serves one request: configure it through the setters, then call sendRequest, which
 * disconnects and leaves connection null, so a second sendRequest returns at once.
 */
public class HTTPConnectionImpl {
    /**
     * Opaque value passed back as the first argument of every native callback so the native side
     * can tell which request is reporting.
     */
    public final long nativeHandle;
    /**
     * HTTP method name, applied again to each new connection by applyRequestSettings.
     */
    public final String type;

    public HttpURLConnection connection;
    public InputStream body;
    /**
     * Request headers stored flat as alternating key and value, so index 2k is a key and 2k+1 its
     * value.
     */
    public final ArrayList<String> headers = new ArrayList<String>(10);
    /**
     * Bit flags of allowed auth schemes; 0 turns 401 handling off. handleNtlmResponse tests the
     * masks 0x84, 0x48 and 1.
     */
    public int authType;
    /**
     * Chosen auth scheme: 0 means none chosen yet, 1 is Basic, any other value is the authType
     * bits kept for Negotiate or NTLM.
     */
    public int authBackend;
    public String user;
    public String password;
    /**
     * Redirects still allowed: 0 follows none, a positive value is counted down per redirect, and
     * a negative value is never decremented, so it never reaches 0.
     */
    public int redirects;
    /**
     * Connect and read timeout in milliseconds; 0 or less falls back to 1000000 ms in
     * applyRequestSettings.
     */
    public int timeout;

    /**
     * Guards sBuffer, so only one thread at a time, across all instances, copies request or
     * response body bytes.
     */
    public static final Object sLock = new Object();
    /**
     * Shared 10000-byte copy buffer; each native write receives at most this many bytes per call.
     */
    public static final byte[] sBuffer = new byte[10000];

    @Keep
    public static HTTPConnectionImpl create(long nativeHandle, String url, String type) {
        return new HTTPConnectionImpl(nativeHandle, url, type);
    }

    /**
     * If the URL is malformed or cannot be opened, the error goes to NativeError and connection
     * stays null, which turns setBody, setBodyFromFile and sendRequest into no-ops.
     */
    public HTTPConnectionImpl(long nativeHandle, String url, String type) {
        this.nativeHandle = nativeHandle;
        this.type = type;
        try {
            openUrlConnection(url);
        } catch (Exception e) {
            handleNetworkException(e);
        }
    }

    /**
     * Wraps the bytes in a ByteArrayInputStream so reconnect can rewind it with reset and resend
     * the same body on a new connection.
     */
    @Keep
    public void setBody(byte[] body) {
        if(connection != null) {
            if (body != null) {
                this.body = new ByteArrayInputStream(body);
                connection.setDoOutput(true);
                long size = body.length;
                // Bodies of 1024 bytes or more are streamed with a fixed Content-Length. Smaller
                // ones are left to HttpURLConnection's default buffering.
                if(size >= 1024)
                    connection.setFixedLengthStreamingMode(size);
            }
        }
    }

    /**
     * Same as setBody but reads from the given stream. reconnect later calls reset and available
     * on it, so the stream must support both.
     */
    @Keep
    public void setBodyFromFile(NativeFileInputStream stream, long bodySize) {
        if(connection != null) {
            this.body = stream;
            connection.setDoOutput(true);
            if(bodySize >= 1024)
                connection.setFixedLengthStreamingMode(bodySize);
        }
    }

    @Keep
    public void setRedirectsNum(int numRirects) {
        redirects = numRirects;
    }

    @Keep
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Only stores the values. The header is added per attempt by addAuthHeader, and the scheme may
     * be replaced by handleNtlmResponse on a 401.
     */
    @Keep
    public void setAuth(int flags, int backend, String user, String password) {
        authType = flags;
        authBackend = backend;
        this.user = user;
        this.password = password;
    }

    /**
     * Duplicate keys are kept and each pair is sent, because applyRequestSettings uses
     * addRequestProperty.
     */
    @Keep
    public void addRequestHeader(String key, String value) {
        headers.add(key);
        headers.add(value);
    }

    /**
     * Drives the whole exchange. Each pass of the loop works on the current connection, and any
     * handler that calls reconnect returns true so the loop repeats the setup on the fresh one.
     * Any exception ends the loop through handleNetworkException, and the finally always
     * disconnects.
     */
    @Keep
    public void sendRequest(byte[] userCert, String deviceKey, boolean verifyCert, boolean bundledCerts, byte[][] thumbprint, byte[][] certs) {
        if(connection == null)
            return;

        ConnectionSettings settingsIfUsed = null;

        try {
            // One-slot holder shared with addAuthHeader and handleNtlmResponse: null before a
            // challenge, then the parsed challenge (or this for Basic), which decides the next
            // Authorization header.
            Object ntlmMessage[] = new Object[1];
            for (int authAttempt = 0; ; ) {
                try {
                    // Must run on every pass, because reconnect replaces connection and request
                    // properties do not carry over to the new one.
                    applyRequestSettings();
                    addAuthHeader(ntlmMessage);
                    // Returns the shared cached settings for HTTPS and null for plain HTTP.
                    settingsIfUsed = setupSsl(userCert, deviceKey, verifyCert, bundledCerts, thumbprint, certs);

                    // Stores nativeHandle on the shared settings only while this request runs; the
                    // finally resets it to 0.
                    if(settingsIfUsed != null)
                        settingsIfUsed.readTimeout = nativeHandle;

                    // Body must be written before getResponseCode, which completes the request and
                    // reads the reply.
                    writeRequestBody();

                    try {
                        // Connect failures and timeouts are rethrown at once to the outer catch.
                        // Other IOExceptions cause a reconnect without draining, so with
                        // authAttempt counting 0 to 3, at most four sends happen before the error
                        // is reported.
                        connection.getResponseCode();
                    } catch (ConnectException e) {
                        throw e;
                    } catch (SocketTimeoutException e) {
                        throw e;
                    } catch (IOException e) {
                        // other I/O failures are retried on a fresh connection, at most three times
                        if (authAttempt == 3)
                            throw e;

                        authAttempt++;
                        reconnect(connection.getURL().toString(), false);
                        continue;
                    }

                    // Checked before redirects so a 401 is answered on the same URL first.
                    if(handleNtlmResponse(ntlmMessage))
                        continue;

                    if (handleRedirect()) {
                        // the redirected request starts authentication and retries anew
                        ntlmMessage = new Object[1];
                        authAttempt = 0;
                        continue;
                    }

                    // Reached only when no handler reopened the connection, so this is the final
                    // response that goes to the native side.
                    int statusCode = connection.getResponseCode();
                    NativeResultStatus(nativeHandle, statusCode);
                    copyResponseHeaders();
                    readResponseBody(statusCode);
                    break;
                } catch (Exception e) {
                    handleNetworkException(e);
                    break;
                }
            }
        } finally {
            // Only the settings from the last pass are reset here.
            if(settingsIfUsed != null)
                settingsIfUsed.readTimeout = 0;

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    /**
     * Picks the first non-null text from the localized message, the plain message and toString. It
     * also maps the exception class to a numeric code for NativeError, with 90 for anything
     * unmatched.
     */
    public final void handleNetworkException(Exception e) {
        String message = e.getLocalizedMessage();
        if(message == null)
            message = e.getMessage();
        if(message == null)
            message = e.toString();

        int error = 90;
        // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts get 28 here.
        if(e instanceof InterruptedIOException) {
            error = 28;
        } else if((e instanceof ConnectException) || (e instanceof UnknownHostException)) {
            error = 7;
        } else if((e instanceof SSLPeerUnverifiedException) || (e instanceof SSLHandshakeException)) {
            error = 60;
        }

        NativeError(nativeHandle, message, error);
    }

    /**
     * Sends each value as its own "Key: value" line, so a header with two values produces two
     * calls.
     */
    public final void copyResponseHeaders() {
        Map<String, List<String>> header = connection.getHeaderFields();
        if (!header.isEmpty()) {
            for(String key : header.keySet()) {
                List<String> values = header.get(key);
                // The status line appears in HttpURLConnection's map under a null key and is
                // skipped here.
                if(key != null && values != null) {
                    for(String entry : values) {
                        NativeAddResponseHeader(nativeHandle, key + ": " + entry);
                    }
                }
            }
        }
    }

    /**
     * Replaces connection with a new one for newUrl. With forwardError true, the old response body
     * is first read to its end and discarded: the input stream is used, or the error stream for a
     * non-2xx code. The stored body is rewound and set up again for sending.
     */
    public final void reconnect(String newUrl, boolean forwardError) throws IOException {
        InputStream errorStream = null;

        try {
            if (forwardError) {
                int statusCode = connection.getResponseCode();
                try {
                    errorStream = connection.getInputStream();
                } catch (IOException e) {
                    // For a 2xx code whose input stream fails, nothing is drained and errorStream
                    // stays null.
                    if (statusCode < 200 || statusCode >= 300)
                        errorStream = connection.getErrorStream();
                }
                if (errorStream != null) {
                    synchronized (sLock) {
                        while(errorStream.read(sBuffer) != -1) {
                            // read all
                        }
                    }
                }
            }
        } finally {
            if(errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        if(connection != null) {
            connection.disconnect();
            connection = null;
        }

        // openUrlConnection may throw after the old connection is already gone, leaving connection
        // null for the caller's exception path.
        openUrlConnection(newUrl);

        if(body != null) {
            connection.setDoOutput(true);
            // For a ByteArrayInputStream, reset returns to position 0 and available then gives the
            // full length. For example, a 2048-byte body gets fixed-length mode again.
            body.reset();
            long size = body.available();

            if (size >= 1024)
                connection.setFixedLengthStreamingMode(size);
        }
    }

    /**
     * Streams the body in sBuffer-sized chunks to NativeWriteResult while holding sLock.
     */
    public final void readResponseBody(int statusCode) throws IOException {
        InputStream reply = null;

        connection.getHeaderField("Content-Length");
        // Read before the body so a ProtocolException during the read can be judged against it.
        String connectionHeader = connection.getHeaderField("Connection");

        try {
            // For 4xx and 5xx codes getInputStream throws, and the error stream is read instead. A
            // 2xx failure is rethrown.
            reply = connection.getInputStream();
        } catch (IOException e) {
            if(statusCode >= 200 && statusCode < 300)
                throw e;
            reply = connection.getErrorStream();
        }
        // A null error stream means no body, so nothing is written to the native side.
        if (reply == null)
            return;

        boolean success = true;
        try {
            synchronized (sLock) {
                while(true) {
                    int read = reply.read(sBuffer, 0, sBuffer.length);
                    if (read == -1)
                        break;
                    // once the native side refuses data the rest is only drained
                    if (success)
                        success = NativeWriteResult(nativeHandle, sBuffer, read);
                }
            }
        } catch (ProtocolException e) {
            // With "Connection: close", a protocol failure mid-body does not become an error. A
            // single byte of value 2 is passed to NativeWriteResult instead, unless the native
            // side had already refused data.
            if("close".equals(connectionHeader)) {
                if (success) {
                    sBuffer[0] = 2;
                    NativeWriteResult(nativeHandle, sBuffer, 1);
                }
            } else {
                throw e;
            }
        } finally {
            if(reply != null) {
                try {
                    reply.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Follows only 301 and 302, and only when a non-empty Location is present. The Location is
     * resolved against the current URL, so a relative "/next" on a connection to host h becomes
     * h's "/next".
     */
    public final boolean handleRedirect() throws IOException {
        if (redirects != 0) {
            int statusCode = connection.getResponseCode();
            if (statusCode == 301 || statusCode == 302) {
                String newUrl = connection.getHeaderField("Location");
                if (newUrl != null && !newUrl.isEmpty()) {
                    reconnect(new URL(connection.getURL(), newUrl).toString(), true);
                    // Example: redirects 2 follows two redirects, then a third 302 is returned as
                    // the final response. A negative value never changes, so the count never stops
                    // a redirect.
                    if (redirects > 0)
                        --redirects;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles a 401 when authType is non-zero. Returns true after reconnecting so sendRequest
     * repeats the request with a new Authorization header. Returns false to let the 401 through as
     * the final response.
     */
    public final boolean handleNtlmResponse(Object ntlmMessage[]) throws IOException {
        if (connection.getResponseCode() == 401 && authType != 0) {
            boolean newAuth = false;
            // Only the first 401 chooses a scheme. newAuth marks that pass even when no listed
            // scheme matched, in which case authBackend stays 0 and the 401 is returned.
            if(authBackend == 0) {
                Map<String, List<String>> authChallenges = connection.getHeaderFields();

                List<String> list = authChallenges.get("WWW-Authenticate");

                if (list != null) {
                    for (String s : list) {
                        // Only the scheme word before the first space is compared, so "NTLM abc"
                        // matches "NTLM". The first matching header wins.
                        int firstSpace = s.indexOf(' ');
                        if(firstSpace >= 0) {
                            s = s.substring(0, firstSpace);
                        }
                        if (s.equals("Negotiate")) {
                            int supported = authType & 0x84;
                            if (supported != 0) {
                                authBackend = supported;
                                NativeSetEffectiveAuth(nativeHandle, authBackend);
                                break;
                            }
                        } else if (s.equals("NTLM")) {
                            int supported = authType & 0x48;
                            if (supported != 0) {
                                authBackend = supported;
                                NativeSetEffectiveAuth(nativeHandle, authBackend);
                                break;
                            }
                        } else if (s.equals("Basic") && (authType & 1) != 0) {
                            authBackend = 1;
                            NativeSetEffectiveAuth(nativeHandle, authBackend);
                            break;
                        }
                    }
                }
                newAuth = true;
            }

            if (authBackend != 0 && user != null && !user.isEmpty()) {
                // Basic gets one retry: the first 401 reconnects and marks the slot. A later 401
                // finds the slot set and returns false.
                if (authBackend == 1) {
                    if(newAuth && ntlmMessage[0] == null) {
                        reconnect(connection.getURL().toString(), true);
                        ntlmMessage[0] = this;
                        return true;
                    }
                    ntlmMessage[0] = this;
                    return false;
                }

                // After Negotiate or NTLM is chosen, the request is repeated with the slot still
                // null, so addAuthHeader sends the type 1 message.
                if (newAuth) {
                    reconnect(connection.getURL().toString(), true);
                    return true;
                }

                // Second 401 of the exchange: the first header value that has a space is decoded
                // as the server's type 2 message and parsed as little-endian fields.
                Map<String, List<String>> authChallenges = connection.getHeaderFields();
                List<String> list = authChallenges.get("WWW-Authenticate");

                if (list != null) {
                    for (String s : list) {
                        int firstSpace = s.indexOf(' ');
                        // Values without a space carry no token and are skipped. If none has one,
                        // the method returns false.
                        if (firstSpace == -1)
                            continue;
                        byte[] challenge = Base64.decode(s.substring(firstSpace + 1), 0);
                        PendingRequest helper = new PendingRequest();
                        LegacyFlashController cameraInfo = new LegacyFlashController();
                        cameraInfo.camera = new Object[11];
                        helper.request = cameraInfo;

                        ByteArrayInputStream bais = new ByteArrayInputStream(challenge);

                        long head = readInt64(bais);
                        // "NTLMSSP\0" signature followed by message type 2 (challenge)
                        if (head != 0x005053534D4C544EL || 2 != readInt32(bais))
                            throw new IOException();
                        // Length and offset of a name field. The decoded string is not used
                        // afterwards.
                        int nameLen = readInt16(bais);
                        readInt16(bais); // maxLen
                        int nameOffset = readInt32(bais);
                        String name = null;
                        if (nameLen > 0) {
                            name = new String(challenge, nameOffset, nameLen, StandardCharsets.UTF_16LE);
                        }
                        int flags = readInt32(bais);
                        // The 8 bytes after the flags are kept in helper.timestamp and later
                        // placed before the HMAC inputs in buildNtlmMessage.
                        helper.timestamp = readInt64(bais);
                        readInt64(bais); // reserved
                        int targetLen = 0;
                        int targetOffset = 0;
                        // The name fields are present only when flag bit 0x00800000 is set, and
                        // the version is skipped only when 0x02000000 is set, so later offsets
                        // depend on both.
                        if ((flags & 0x00800000) != 0) {
                            targetLen = readInt16(bais);
                            readInt16(bais); // maxLen
                            targetOffset = readInt32(bais);
                        }
                        if ((flags & 0x02000000) != 0)
                            readInt64(bais); // skip version
                        if ((flags & 0x00800000) != 0) {
                            // Walks id, length, data records from targetOffset until id 0. A list
                            // that ends without id 0 makes readInt16 throw.
                            ByteArrayInputStream bais2 = new ByteArrayInputStream(challenge, targetOffset, challenge.length - targetOffset);
                            for (; ; ) {
                                int id = readInt16(bais2);
                                if (id == 0x0000) // end of list
                                    break;
                                int len = readInt16(bais2);
                                // Data for ids not handled by the switch is still read, so the
                                // walk stays aligned on the next record.
                                byte[] dataBuf = new byte[len];
                                bais2.read(dataBuf);

                                Object[] camera = (Object[]) cameraInfo.camera;

                                // Values go into the 11-slot array at their own id. The ids
                                // handled are all 10 or less, so no index goes past the array.
                                switch (id) {
                                    case 0x0001:
                                    case 0x0002:
                                    case 0x0003:
                                    case 0x0004:
                                    case 0x0005:
                                    case 0x0009:
                                        camera[id] = new String(dataBuf, StandardCharsets.UTF_16LE);
                                        break;
                                    case 0x0006:
                                        camera[id] = ByteBuffer.wrap(dataBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
                                        break;
                                    case 0x0007:
                                        camera[id] = ByteBuffer.wrap(dataBuf).order(ByteOrder.LITTLE_ENDIAN).getLong();
                                        break;
                                    case 0x0008:
                                    case 0x000a:
                                        camera[id] = dataBuf;
                                        break;
                                }
                            }
                        }
                        // Stores the parsed challenge so the next addAuthHeader builds the type 3
                        // reply from it.
                        ntlmMessage[0] = helper;
                        reconnect(connection.getURL().toString(), true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the type 3 reply: derives an HMAC-MD5 key from the password and the user and domain
     * names, signs a blob holding the time, a random nonce and the server's attributes, then packs
     * both responses and the names after a fixed 64-byte header.
     */
    public final byte[] buildNtlmMessage(PendingRequest helper)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        byte ntlmBuffer[];

        SecureRandom rnd = new SecureRandom();
        byte clientNonce[] = new byte[8];
        rnd.nextBytes(clientNonce);
        LegacyFlashController cameraInfo = helper.request;
        long timestamp = helper.timestamp;
        String domain = cameraInfo.getStringAt(0x0002);
        String user = this.user;
        String name = user;

        int slash = user.indexOf('\\');
        if(slash != -1) {
            domain = user.substring(0, slash).toUpperCase();
            name = user.substring(slash+1);
        } else {
            int at = user.lastIndexOf('@');
            if(at != -1) {
                domain = user.substring(at+1).toUpperCase();
                name = user.substring(0, at);
            }
        }

        byte md4[] = new byte[16];
        // A null password is treated as empty. MD4 of its UTF-16LE bytes is the first HMAC key.
        NativeCalcMD4((password == null ? "" : password).getBytes(StandardCharsets.UTF_16LE), md4);

        Mac hmac = Mac.getInstance("HmacMD5");
        hmac.init(new SecretKeySpec(md4, hmac.getAlgorithm()));
        // The second key is HMAC-MD5 over the upper-cased name followed by the domain as given,
        // and it is used for both responses below.
        byte ntlmv2Hash[] = hmac.doFinal((name.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
        hmac.init(new SecretKeySpec(ntlmv2Hash, hmac.getAlgorithm()));

        // offset between the 1601 and 1970 epochs in milliseconds
        long now = System.currentTimeMillis() + 11644473600000L;
        // Milliseconds since 1601 times 10000 gives 100-nanosecond units. For example, a clock
        // reading of 0 becomes 11644473600000 ms, which is 116444736000000000.
        long temporary = now * 10000;

        // Only ids 1 to 5 and 7 are filled here, so the 6, 8 and 10 cases of the loop below never
        // run. A null string from getStringAt drops that record.
        Object attr[] = new Object[0x0b];
        attr[0x0003] = cameraInfo.getStringAt(0x0003);
        attr[0x0004] = cameraInfo.getStringAt(0x0004);
        attr[0x0001] = cameraInfo.getStringAt(0x0001);
        attr[0x0002] = cameraInfo.getStringAt(0x0002);
        attr[0x0005] = cameraInfo.getStringAt(0x0005);
        // Id 7 is always written, with 0 when the challenge had none.
        Object v = ((Object[])cameraInfo.camera)[0x0007];
        attr[0x0007] = (v == null) ? Long.valueOf(0) : (Long) v;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Records are written in id order as id, length and data, and the list is ended by four
        // zero bytes, which read as id 0 and length 0.
        for(int i=0; i<attr.length; ++i) {
            if(attr[i] != null) {
                writeInt16(baos, i);
                switch(i) {
                    case 0x0006:
                        writeInt16(baos, 4);
                        writeInt32(baos, ((Integer)attr[i]).intValue());
                        break;
                    case 0x0007:
                        writeInt16(baos, 8);
                        long t = (long)attr[i];
                        writeInt32(baos, (int)(t & 0xffffffffL));
                        writeInt32(baos, (int)((t >> 32) & 0xffffffffL));
                        break;
                    case 0x0008: case 0x000a:
                        writeInt16(baos, ((byte[])attr[i]).length);
                        baos.write(((byte[])attr[i]));
                        break;
                    default:
                        byte names[] = ((String)attr[i]).getBytes(StandardCharsets.UTF_16LE);
                        writeInt16(baos, names.length);
                        baos.write(names);
                        break;
                }
            }
        }
        writeInt32(baos, 0);
        baos.close();
        byte imp[] = baos.toByteArray();

        // Blob layout: 4-byte value 0x00000101, 4 zero bytes, the 8-byte time, the 8-byte nonce, 4
        // zero bytes, the attribute list, 4 zero bytes.
        ntlmBuffer = packFields(
                Integer.valueOf(0x00000101),
                Integer.valueOf(0),
                Long.valueOf(temporary),
                clientNonce,
                Integer.valueOf(0),
                imp,
                Integer.valueOf(0));

        // NT response is the 16-byte HMAC of the 8 bytes from helper.timestamp followed by the
        // blob, with the blob appended.
        byte ntChallengeResponse[] = packFields(hmac.doFinal(packFields(Long.valueOf(timestamp), ntlmBuffer)), ntlmBuffer);

        hmac.reset();
        // LM response is the HMAC of those same 8 bytes followed by the nonce, with the nonce
        // appended, so it is always 24 bytes.
        byte lmChallengeResponse[] = packFields(hmac.doFinal(packFields(Long.valueOf(timestamp), clientNonce)), clientNonce);

        byte domainNameBuffer[] = domain.getBytes(StandardCharsets.UTF_16LE);
        byte userNameBuffer[] = name.getBytes(StandardCharsets.UTF_16LE);
        // Header size: 8 signature bytes, 4 type bytes, five 8-byte field descriptors, 8 zero
        // bytes and 4 flag bytes make 64 (0x40). Since the LM response is 24 bytes, the NT
        // response starts at 88.
        int lmChallengeResponseOffset = 0x40;
        int ntChallengeResponseOffset = lmChallengeResponseOffset + lmChallengeResponse.length;
        int domainNameOffset = ntChallengeResponseOffset + ntChallengeResponse.length;
        int userNameOffset = domainNameOffset + domainNameBuffer.length;
        byte host[] = "WORKSTATION".getBytes(StandardCharsets.UTF_16LE);
        int hostNameOffset = userNameOffset + userNameBuffer.length;

        // Casting to short makes packFields write 2 bytes per length. The int offsets write 4
        // bytes each, and the payloads follow in the same order as their offsets.
        ntlmBuffer = packFields(0x005053534D4C544EL, 0x00000003,
                (short) lmChallengeResponse.length, (short) lmChallengeResponse.length, lmChallengeResponseOffset,
                (short) ntChallengeResponse.length, (short) ntChallengeResponse.length, ntChallengeResponseOffset,
                (short) domainNameBuffer.length, (short) domainNameBuffer.length, domainNameOffset,
                (short) userNameBuffer.length, (short) userNameBuffer.length, userNameOffset,
                (short) host.length, (short) host.length, hostNameOffset,
                0L,
                0x00088205,
                lmChallengeResponse,
                ntChallengeResponse,
                domainNameBuffer,
                userNameBuffer,
                host);

        return ntlmBuffer;
    }

    /**
     * Little-endian: 0x1234 writes 0x34 then 0x12.
     */
    public static void writeInt16(ByteArrayOutputStream stream, int value)
            throws IOException {
        stream.write(value & 0xff);
        stream.write((value >> 8) & 0xff);
    }

    /**
     * Writes the low 16 bits first, so 0x11223344 becomes the bytes 44 33 22 11.
     */
    public static void writeInt32(ByteArrayOutputStream stream, int value)
            throws IOException {
        writeInt16(stream, (short) (value & 0xffff));
        writeInt16(stream, (short) ((value >> 16) & 0xffff));
    }

    /**
     * Throws IOException when fewer than two bytes remain, which is how truncated challenges are
     * rejected.
     */
    public static int readInt16(ByteArrayInputStream stream)
            throws IOException {
        int lsb = stream.read();
        int msb = stream.read();

        if (lsb == -1 || msb == -1)
            throw new IOException();

        // Example: bytes 0x34, 0x12 give 0x1234. Each read is 0 to 255, so the result is never
        // negative.
        return (msb << 8) | lsb;
    }

    public static int readInt32(ByteArrayInputStream stream)
            throws IOException {
        int loWord = readInt16(stream);
        int hiWord = readInt16(stream);

        return (hiWord << 16) | loWord;
    }

    /**
     * Without the mask, a low dword of 0x80000000 would sign-extend and set all 32 high bits.
     */
    public static long readInt64(ByteArrayInputStream stream)
            throws IOException {
        int lowDword = readInt32(stream);
        int hiDword = readInt32(stream);

        return ((long) hiDword << 32) | ((long) lowDword & 0xffffffffL);
    }

    /**
     * Concatenates values little-endian by their boxed type: byte[] as is, Short 2 bytes, Integer
     * 4, Long 8 (low half first), String as UTF-16LE. Any other type throws RuntimeException.
     */
    public static byte[] packFields(Object... v) {
        ByteArrayOutputStream stream =  new ByteArrayOutputStream();
        try {
            for(Object o : v) {
                if(o instanceof byte[]) {
                    stream.write((byte[])o);
                } else if(o instanceof Short) {
                    short x = (Short)o;
                    writeInt16(stream, x);
                } else if(o instanceof Integer) {
                    int x = (Integer)o;
                    writeInt32(stream, x);
                } else if(o instanceof Long) {
                    long x = (Long)o;
                    writeInt32(stream, (int)(x & 0xffffffffL));
                    writeInt32(stream, (int)((x >> 32) & 0xffffffffL));
                } else if (o instanceof String) {
                    String s = (String) o;
                    byte mem[] = s.getBytes(StandardCharsets.UTF_16LE);
                    stream.write(mem);
                } else {
                    throw new RuntimeException();
                }
            }
            stream.close();
        } catch (IOException e) {
        }

        return stream.toByteArray();
    }

    /**
     * Adds nothing when there is no user or no chosen scheme, so the first request of a 401
     * exchange goes out without Authorization.
     */
    public final void addAuthHeader(Object ntlmMessage[])
    {
        if(user == null || user.isEmpty() || authBackend == 0) {
            return;
        }

        String password = this.password;
        if(password == null)
            password = "";

        if(authBackend == 1) {
            String authString = user + ":" + password;
            // getBytes() here uses the platform default charset, unlike the UTF-16LE used for
            // NTLM.
            String encoded = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
            connection.addRequestProperty("Authorization", "Basic " + encoded);
            return;
        }

        // The 0x84 bits label the header Negotiate, and the other bits label it NTLM. Either way
        // the same NTLM token is sent.
        if((authBackend & 0xcc) != 0) {
            String negotiate = (authBackend & 0x84) != 0 ? "Negotiate" : "NTLM";
            try {
                byte encodedMessage[];

                // A set slot means a challenge was parsed, so the type 3 reply is built from it.
                // Otherwise a type 1 message is sent to start the exchange.
                if(ntlmMessage[0] != null) {
                    encodedMessage = buildNtlmMessage((PendingRequest)ntlmMessage[0]);
                } else {
                    // type 1 (negotiate) message
                    encodedMessage = packFields(0x005053534D4C544EL, 1, 0x00088207, 0L, 0L);
                }
                String encoded = Base64.encodeToString(encodedMessage, Base64.NO_WRAP);

                // If building the token fails, the trace is printed and the request proceeds
                // without this header.
                connection.addRequestProperty("Authorization", negotiate + " " + encoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
    /**
     * Static map from certificate digest to TLS settings, shared by every instance and guarded by
     * synchronizing on itself.
     */
    public static final HashMap<String, ConnectionSettings> connectionCache = new HashMap<String, ConnectionSettings>();

    public final void applyRequestSettings() throws ProtocolException
    {
        connection.setRequestMethod(type);
        // 0 or a negative timeout becomes 1000000 ms.
        connection.setConnectTimeout(timeout > 0 ? timeout : 1000000);
        connection.setReadTimeout(timeout > 0 ? timeout : 1000000);
        if(!headers.isEmpty()) {
            for(int i=0; i< headers.size(); i += 2) {
                connection.addRequestProperty(headers.get(i), headers.get(i+1));
            }
        }
    }

    /**
     * Reuses or builds a socket factory for the certificate inputs and applies it to an HTTPS
     * connection. Plain HTTP returns null.
     */
    public final ConnectionSettings setupSsl(byte[] userCert, String deviceKey, boolean verifyCert, boolean bundledCerts, byte[][] thumbprint, byte[][] certs)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        if(connection instanceof HttpsURLConnection) {
            ConnectionSettings settings;

            // The cache key hashes every input, flags included, so any change in certificate, key,
            // thumbprints or flags selects a different entry.
            MessageDigest md = MessageDigest.getInstance("MD5");
            if(userCert != null)
                md.update(userCert);
            if(deviceKey != null)
                md.update(deviceKey.getBytes(StandardCharsets.UTF_8));
            md.update((byte)(verifyCert ? 1 : 0));
            md.update((byte)(bundledCerts ? 1 : 0));

            if(thumbprint != null) {
                for(byte item[] : thumbprint) {
                    if(item != null)
                        md.update(item);
                }
            }
            if(certs != null) {
                for(byte item[] : certs) {
                    if(item != null)
                        md.update(item);
                }
            }

            String cacheKey = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            synchronized (connectionCache) {
                settings = connectionCache.get(cacheKey);

                // create settings when none are cached for this key
                if(settings == null) {
                    settings = new ConnectionSettings();

                    // Only for new settings, and only after the key was computed, so the key still
                    // reflects the bundledCerts value as passed.
                    if(thumbprint != null)
                        bundledCerts = true;

                    SSLContext sslContext = SSLContext.getInstance("TLS");

                    ClientCertKeyManager keyManager = new ClientCertKeyManager(userCert, deviceKey, verifyCert, settings);
                    sslContext.init(new KeyManager[]{keyManager}, new TrustManager[]{new AllTrustingTrustManager(certs, thumbprint, bundledCerts, keyManager.keyStore)}, null);
                    settings.sslSocketFactory = sslContext.getSocketFactory();

                    connectionCache.put(cacheKey, settings);
                }

                // remove expired items
                long time = settings.connectTimeout = System.currentTimeMillis();
                // Each use stores the current time in settings.connectTimeout. Entries unused for
                // over 1800000 ms are dropped; the current one was just touched, so it always
                // survives.
                for(Iterator<Map.Entry<String, ConnectionSettings>> it = connectionCache.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, ConnectionSettings> entry = it.next();
                    if ((time - entry.getValue().connectTimeout) > 1800000) // 30 minutes
                        it.remove();
                }
            }

            HttpsURLConnection sConn = (HttpsURLConnection)connection;

            // settings.proxy, when set, is installed as the hostname verifier.
            if(settings.proxy != null)
                sConn.setHostnameVerifier(settings.proxy);

            sConn.setSSLSocketFactory(settings.sslSocketFactory);
            return settings;
        } else {
            return null;
        }
    }

    /**
     * Skipped when no body was set. Copying holds sLock for the whole body, so large uploads block
     * every other instance's body copying.
     */
    public final void writeRequestBody() throws IOException {
        if(body != null && connection.getDoOutput()) {
            try (OutputStream output = connection.getOutputStream()) {
                synchronized (sLock) {
                    for (; ; ) {
                        int read = body.read(sBuffer);
                        if (read == -1)
                            break;
                        output.write(sBuffer, 0, read);
                    }
                    output.flush();
                }
            }
        }
    }

    /**
     * Redirects are left to handleRedirect, so the redirects count and body resending apply, and
     * caching is turned off for every connection.
     */
    public final void openUrlConnection(String fullUrl) throws IOException {
        connection = (HttpURLConnection)(new URL(fullUrl)).openConnection();
        connection.setDefaultUseCaches(false);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
    }

    @Keep
    public static void clearCookies() {
        // API 22 and later clear cookies through CookieManager alone. Older versions wrap the
        // removal in a CookieSyncManager sync created from App.sActivity.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                CookieManager cm = CookieManager.getInstance();
                cm.removeAllCookies(new BooleanValueCallback());
                cm.flush();
            } catch (Throwable ignored) {

            }
        } else {
            CookieSyncManager sync = CookieSyncManager.createInstance(App.sActivity);
            sync.startSync();
            try {
                CookieManager mgr = CookieManager.getInstance();
                mgr.removeAllCookie();
                mgr.removeSessionCookie();
            } catch (Throwable ignored) {

            }
            sync.stopSync();
            sync.sync();
        }
    }

    /**
     * Native callbacks: each takes the nativeHandle given at creation, except NativeCalcMD4, which
     * writes the 16-byte MD4 of its input into output.
     */
    public static native int NativeChooseClientCertificate(long connectionHandle, byte[][] thumbprint);

    public static native void NativeSetEffectiveAuth(long connectionHandle, int authType);

    public static native void NativeError(long connectionHandle, String errorString, int errorCode);

    public static native void NativeResultStatus(long connectionHandle, int statusCode);

    public static native void NativeAddResponseHeader(long connectionHandle, String header);

    /**
     * Returns false when the native side refuses data, after which readResponseBody only drains
     * the remaining body.
     */
    public static native boolean NativeWriteResult(long connectionHandle, byte buffer[], int readBytes);

    public static native void NativeCalcMD4(byte input[], byte output[]);
}

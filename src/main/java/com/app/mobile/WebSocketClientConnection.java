/*
 * Client WebSocket that reports its events to a native peer identified by nativePointer. connect
 * builds the client, prepares a TLS socket for "wss" URLs and starts connecting; the library then
 * calls onOpen, onMessage, onClose and onError, which forward to the matching native method. close
 * zeroes nativePointer under lock, and every callback except onOpen checks it under the same lock,
 * so after close no message, close or error event reaches native. send wraps the library's send
 * and reports not-connected failures to native instead of throwing.
 */
package com.app.mobile;

import androidx.annotation.Keep;

import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

class WebSocketClientConnection extends WebSocketClient
{
    /**
     * Guards nativePointer between close and the library's event callbacks.
     */
    public final Object lock = new Object();
    /**
     * Becomes zero once close has run; callbacks treat zero as detached.
     */
    public long nativePointer;

    public static native void NativeOnWebSocketOnOpenEvent(long nativePointer);
    public static native void NativeOnWebSocketOnMessageEvent(long nativePointer, String message);
    public static native void NativeOnWebSocketOnBinaryMessageEvent(long nativePointer, byte[] data);
    public static native void NativeOnWebSocketError(long nativePointer, String message);
    public static native void NativeOnWebSocketClose(long nativePointer, String reason);

    @Keep
    private WebSocketClientConnection(URI serverUri, long nativePointer)
    {
        super(serverUri);
        this.nativePointer = nativePointer;

    }

    /**
     * Returns null on any exception, such as a malformed URI or a TLS setup failure, after
     * printing the stack trace.
     */
    @Keep
    public static WebSocketClientConnection connect(String serverMethod, long nativePointer) {
        try
        {
            WebSocketClientConnection ret = new WebSocketClientConnection(new URI(serverMethod), nativePointer);

            // 0 turns off the library's lost-connection check.
            ret.setConnectionLostTimeout(0);

            // The prefix match is case-sensitive, so only lowercase "wss" URLs get the prepared
            // TLS socket; all others use the library's default socket.
            if (serverMethod.startsWith("wss"))
            {
                // KeyStore.load(null, null) yields an empty store, which then initialises the
                // trust manager factory.
                KeyStore tks = KeyStore.getInstance(KeyStore.getDefaultType());
                tks.load(null, null);

                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(tks);

                TrustManager[] trustManagers = tmf.getTrustManagers();
                for (int i = 0; i < trustManagers.length; i++)
                {
                    if (trustManagers[i] instanceof X509TrustManager)
                    {
                        trustManagers[i] = new AllTrustingTrustManager(null, null, true, null);
                        break;
                    }
                }

                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, null);
                SSLSocketFactory factory = context.getSocketFactory();
                Socket socket = factory.createSocket();
                SSLSocket sslSocket = (SSLSocket) socket;
                // The socket is limited to TLSv1.1 and TLSv1.2 and is set on the client before
                // connect, so the handshake uses it.
                String[] protocols = new String[]{"TLSv1.1", "TLSv1.2"};
                sslSocket.setEnabledProtocols(protocols);
                socket.setTcpNoDelay(false);

                ret.setSocket(socket);
            }

            // connect returns without waiting; the outcome arrives through onOpen or onError.
            ret.connect();

            return ret;
        } catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    @Keep
    public void send(String message)
    {
        // A send before connecting is reported as a close, and a send on a dropped connection as
        // an error; nativePointer is not checked here.
        try
        {
            super.send(message);
        }
        catch (NotYetConnectedException e)
        {
            NativeOnWebSocketClose(nativePointer, e.getMessage());
        }
        catch (WebsocketNotConnectedException e)
        {
            NativeOnWebSocketError(nativePointer, e.getMessage());
        }
    }

    @Override
    @Keep
    public void send(byte[] message)
    {
        // Failures are reported the same way as in the text send.
        try
        {
            super.send(message);
        }
        catch (NotYetConnectedException e)
        {
            NativeOnWebSocketClose(nativePointer, e.getMessage());
        }
        catch (WebsocketNotConnectedException e)
        {
            NativeOnWebSocketError(nativePointer, e.getMessage());
        }
    }

    @Keep
    public void close()
    {
        // Detaches first, so callbacks triggered by closing find zero and stay silent; a
        // connection that is already closed is not closed again.
        synchronized (lock)
        {
            nativePointer = 0;
        }
        if (getReadyState() == ReadyState.CLOSED)
        {
            return;
        }
        else
        {
            super.close();
        }
    }

    @Override
    public final void onMessage(ByteBuffer message)
    {
        // Binary and text messages are forwarded only while still attached, and the lock is held
        // so close cannot zero the pointer mid-call.
        synchronized (lock)
        {
            if (nativePointer != 0)
            {
                NativeOnWebSocketOnBinaryMessageEvent(nativePointer, message.array());
            }
        }
    }

    @Override
    public final void onMessage(String message)
    {
        synchronized (lock)
        {
            if (nativePointer != 0)
            {
                NativeOnWebSocketOnMessageEvent(nativePointer, message);
            }
        }
    }

    @Override
    public final void onOpen(ServerHandshake serverHandshake)
    {
        NativeOnWebSocketOnOpenEvent(nativePointer);
    }

    @Override
    public final void onClose(int code, String reason, boolean remote)
    {
        synchronized (lock)
        {
            if (nativePointer != 0)
            {
                NativeOnWebSocketClose(nativePointer, reason);
            }
        }
    }

    @Override
    public final void onError(Exception ex)
    {
        synchronized (lock)
        {
            // The exception message is forwarded as is and may be null.
            if (nativePointer != 0)
            {
                NativeOnWebSocketError(nativePointer, ex.getMessage());
            }
        }
    }
}

package com.app.mobile;

import androidx.annotation.Keep;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

// TLS client socket for the engine; FocusTask (mode 0) connects it to host:port, checks the host
// name and fills in the socket and its streams; SocketIoThread closes (0), reads (1) and writes (2)
// it off the caller's thread, through the buffer.
@Keep
public final class SimpleSSLSocket {
    public String host;
    public int port;
    public SSLSocket sslSocket;
    public OutputStream outputStream;
    public InputStream inputStream;
    public final ReadBuffer buffer = new ReadBuffer();

    @Keep
    public SimpleSSLSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    // true when the handshake and the host name check passed
    @Keep
    public boolean connect() {
        try {
            new FocusTask(0, this).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocket != null;
    }

    // bytes read into data, or -1 on a failure, the end of the stream or no data within timeoutMs
    @Keep
    public int read(byte[] data, int length, int timeoutMs) {
        if (sslSocket == null) {
            return -1;
        }
        try {
            sslSocket.setSoTimeout(timeoutMs);
        } catch (SocketException e) {
            return -1;
        }
        return transfer(1, data, length);
    }

    // length, or -1 when the write failed
    @Keep
    public int write(byte[] data, int length) {
        return sslSocket == null ? -1 : transfer(2, data, length);
    }

    @Keep
    public void close() {
        SocketIoThread closer = new SocketIoThread(this, 0);
        closer.start();
        try {
            closer.join();
        } catch (InterruptedException ignored) {
        }
    }

    private int transfer(int mode, byte[] data, int length) {
        synchronized (buffer) {
            buffer.data = data;
            buffer.length = length;
            new SocketIoThread(this, mode).start();
            try {
                buffer.wait();
            } catch (InterruptedException e) {
                return -1;
            }
            return buffer.length;
        }
    }
}

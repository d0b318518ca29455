package com.app.mobile;

import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

// TLS client socket; FocusTask (mode 0) connects it to host:port, checks the host name and fills in
// the socket and its streams.
public final class SimpleSSLSocket {
    public String host;
    public int port;
    public SSLSocket sslSocket;
    public OutputStream outputStream;
    public InputStream inputStream;
    public final ReadBuffer buffer = new ReadBuffer();
}

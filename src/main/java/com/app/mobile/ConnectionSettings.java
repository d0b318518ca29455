/*
 * Holds connection options: an SSL socket factory, a hostname verifier held in a field named
 * proxy, and connect and read timeouts.
 */
package com.app.mobile;

import javax.net.ssl.SSLSocketFactory;

public final class ConnectionSettings {
    public SSLSocketFactory sslSocketFactory;
    public AllowAllHostnameVerifier proxy;
    public long connectTimeout;
    public long readTimeout;
}

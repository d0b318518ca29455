/*
 * Verifies HTTPS hostnames by passing every check to the platform default verifier, which is
 * captured once when the class is initialised, so later changes to the default are not seen here.
 */
package com.app.mobile;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AllowAllHostnameVerifier implements HostnameVerifier
{
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(final String hostname, final SSLSession sslsession)
    {
        return AllowAllHostnameVerifier.platformVerifier.verify(hostname, sslsession);
    }
}

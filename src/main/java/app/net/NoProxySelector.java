/*
 * A ProxySelector whose select returns only a single Proxy.NO_PROXY entry, built through CollectionsKt.listOf,
 * and whose connectFailed ignores every failure.
 */
package app.net;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override // java.net.ProxySelector
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
    }

    @Override // java.net.ProxySelector
    public List<Proxy> select(URI uri) {
        // A null URI is rejected with IllegalArgumentException; every other URI gets the same
        // result.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }
}

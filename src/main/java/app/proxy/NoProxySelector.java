/*
 * A single shared ProxySelector that builds its answer for every non-null URI from Proxy.NO_PROXY
 * and ignores connection failures.
 */
package app.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.l_2;

public final class NoProxySelector extends ProxySelector {

    /**
     * The private constructor keeps this the only instance.
     */
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    private NoProxySelector() {}

    @Override
    public List<Proxy> select(URI uri) {
        // A null URI is rejected before any list is built.
        if (uri == null) throw new IllegalArgumentException("uri must not be null");
        return l_2.e(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }

}

/*
 * Holds the ResponseCache that ExecutorNetworkCall passes to the caching strategy on each enqueue.
 */
package app.network;

import app.network.cache.ResponseCache;

public class NetworkOptions {
    private final ResponseCache responseCache;

    public NetworkOptions(ResponseCache responseCache) {
        this.responseCache = responseCache;
    }

    public ResponseCache getResponseCache() {
        return responseCache;
    }
}

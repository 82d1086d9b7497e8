package app.network.cache;

/**
 * One request as the cache sees it: its URL (the cache key) and its cache annotations, in seconds.
 */
public class ApiRequest {
    private final String url;
    private final int maxAge;
    private final int staleAge;
    private final boolean offline;

    public ApiRequest(String url, int maxAge, int staleAge, boolean offline) {
        this.url = url;
        this.maxAge = maxAge;
        this.staleAge = staleAge;
        this.offline = offline;
    }

    public String getUrl() {
        return url;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getStaleAge() {
        return staleAge;
    }

    public boolean isOffline() {
        return offline;
    }
}

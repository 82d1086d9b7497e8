package app.network.cache;

import java.util.Date;

/**
 * A cached response younger than the max age is fresh: it answers without the network. A failed
 * call may fall back to one for the stale age past that, or at any age with @CacheOffline.
 */
public class CachePolicy {

    public static boolean usesCache(ApiRequest request) {
        return request.getMaxAge() > 0 || request.getStaleAge() > 0 || request.isOffline();
    }

    public static boolean isFresh(ApiRequest request) {
        Date lastUpdated = CacheRegistry.getInstance().getLastUpdated(request.getUrl());
        return lastUpdated != null && ageInSeconds(lastUpdated) < request.getMaxAge();
    }

    public static boolean isCacheable(ApiRequest request) {
        Date lastUpdated = CacheRegistry.getInstance().getLastUpdated(request.getUrl());
        return request.isOffline()
                || (lastUpdated != null && ageInSeconds(lastUpdated) < request.getMaxAge() + request.getStaleAge());
    }

    private static long ageInSeconds(Date lastUpdated) {
        return (System.currentTimeMillis() - lastUpdated.getTime()) / 1000;
    }
}

package app.network.cache;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * When each URL's response was last stored, for this run of the app.
 */
public class CacheRegistry {
    private static final CacheRegistry instance = new CacheRegistry();

    private final Map<String, Date> lastUpdated = new ConcurrentHashMap<>();

    public static CacheRegistry getInstance() {
        return instance;
    }

    public void setLastUpdated(String url, Date date) {
        lastUpdated.put(url, date);
    }

    /**
     * @return null when the URL has no entry.
     */
    public Date getLastUpdated(String url) {
        return lastUpdated.get(url);
    }

    public boolean hasEntry(String url) {
        return lastUpdated.containsKey(url);
    }

    public void remove(String url) {
        lastUpdated.remove(url);
    }

    public void clear() {
        lastUpdated.clear();
    }
}

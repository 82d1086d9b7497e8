package app.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsazo.mijnstucommapp.VelsaZoApplication;

import java.util.Date;

/**
 * When each URL's response was last stored; kept in the app's preferences, so the stored responses
 * serve as a fallback after a restart too.
 */
public class CacheRegistry {
    private static final CacheRegistry instance = new CacheRegistry();

    public static CacheRegistry getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return VelsaZoApplication.getAppContext().getSharedPreferences("cache_registry", Context.MODE_PRIVATE);
    }

    public void setLastUpdated(String url, Date date) {
        preferences().edit().putLong(url, date.getTime()).apply();
    }

    /**
     * @return null when the URL has no entry.
     */
    public Date getLastUpdated(String url) {
        return hasEntry(url) ? new Date(preferences().getLong(url, 0)) : null;
    }

    public boolean hasEntry(String url) {
        return preferences().contains(url);
    }

    /**
     * Drops the entries of the URL's path whatever their query, so an invalidated request (e.g. the
     * timetable without dates) makes the stored responses of every date range stale.
     */
    public void remove(String url) {
        String path = url.split("\\?")[0];
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : preferences().getAll().keySet()) {
            if (key.split("\\?")[0].equals(path)) editor.remove(key);
        }
        editor.apply();
    }

    public void clear() {
        preferences().edit().clear().apply();
    }
}

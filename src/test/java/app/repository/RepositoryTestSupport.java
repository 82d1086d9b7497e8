/*
 * Shared helpers for the repository and client tests. useExplorerUrl points the explorer client at
 * a given URL. awaitCompletion collects a repository's LiveData emissions until a completed
 * resource arrives, and response then picks the resource that carries the network result out of
 * that list.
 */
package app.repository;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsazo.mijnstucommapp.config.ConfigHandler;
import com.velsazo.mijnstucommapp.models.config.Config;
import com.velsazo.mijnstucommapp.models.config.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.client.ClientApplicationHolder;
import app.resource.Resource;

public final class RepositoryTestSupport {

    private RepositoryTestSupport() {
    }

    /**
     * Stores a config whose explorer URL is the given one and rebuilds the clients with it.
     */
    public static void useExplorerUrl(String explorerUrl) {
        // The URL is spliced into the JSON as it is, so it must contain no quote or backslash.
        String json = "{\"settings\": {\"name\": \"settings\", \"settings\": {\"explorer_url\": \"" + explorerUrl + "\"}}}";
        Map<String, Module> modules = new Gson().fromJson(json, new TypeToken<Map<String, Module>>() {}.getType());
        ConfigHandler.getInstance().storeNewConfig(new Config(modules));
        // The reset comes after storing the config, so the rebuilt clients read the new URL.
        ClientApplicationHolder.getInstance().reset();
    }

    /**
     * Every resource the LiveData emits until the load completes.
     */
    static <T> List<Resource<T>> awaitCompletion(LiveData<Resource<T>> data) throws InterruptedException {
        List<Resource<T>> emitted = new ArrayList<>();
        data.observeForever(emitted::add);
        long deadline = System.currentTimeMillis() + 10_000;
        // Stops once the last emission is completed or after ten seconds. On timeout the list is
        // returned as it is, and callers then fail in response.
        while ((emitted.isEmpty() || !emitted.get(emitted.size() - 1).isCompleted()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return emitted;
    }

    /**
     * The result is the first resource that has a response and is not the completed one. If there
     * is none, the AssertionError reports how many resources arrived.
     */
    static <T> Resource<T> response(List<Resource<T>> emitted) {
        for (Resource<T> resource : emitted) {
            if (resource.getResponse() != null && !resource.isCompleted()) {
                return resource;
            }
        }
        throw new AssertionError("no response in " + emitted.size() + " resources");
    }
}

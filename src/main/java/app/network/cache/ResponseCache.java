package app.network.cache;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Response bodies as JSON files in a "responses" directory, one file per URL.
 */
public class ResponseCache {
    private final File directory;
    private final Gson gson;

    /**
     * @param cacheDir The app's cache directory (Context.getCacheDir()).
     * @param gson     The Gson the Retrofit converter uses, so the bodies read back the same way.
     */
    public ResponseCache(File cacheDir, Gson gson) {
        this.directory = new File(cacheDir, "responses");
        this.gson = gson;
    }

    /**
     * @return null when nothing readable is stored for the URL.
     */
    public <T> T load(String url, Type type) {
        File file = fileFor(url);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    public <T> boolean save(String url, T body, Type type) {
        directory.mkdirs();
        try (Writer writer = new FileWriter(fileFor(url))) {
            gson.toJson(body, type, writer);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        CacheRegistry.getInstance().clear();
    }

    private File fileFor(String url) {
        return new File(directory, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".json");
    }
}

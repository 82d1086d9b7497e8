package app.network.cache;

/**
 * Thrown in place of a response when the cache has nothing for a cache-only request.
 */
public class NoCacheException extends Exception {
}

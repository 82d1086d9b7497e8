package app.network;

/**
 * What the Retrofit interfaces return; made by {@link NetworkCallAdapterFactory}.
 */
public interface NetworkCall<T> {

    void enqueue(NetworkCallback<T> callback);

    /**
     * @param forceRefresh Go to the network even when the cached response is still fresh.
     */
    void enqueue(NetworkCallback<T> callback, boolean forceRefresh);

    /**
     * Drops the cached responses of this request's path (see {@link #invalidate()}), then runs the
     * request on the network in the background and stores the body; the result is dropped.
     */
    void execute();

    /**
     * Drops the cached responses of this request's path, whatever their query.
     */
    void invalidate();
}

/*
 * Enqueues the Retrofit call and turns each outcome into a NetworkResponse for the callback. A
 * successful response is saved to the cache when the request uses caching, and is delivered as
 * NEW. An HTTP error or a transport failure is delivered as FAILED. The exception is when the
 * request is cacheable, the registry has an entry for its URL and the cache loads a non-null body:
 * that body is then delivered as CACHED, with the error still attached. Every delivery is posted
 * to the executor, so callbacks run there rather than on Retrofit's callback thread.
 */
package app.network.cache;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.Executor;

import app.network.NetworkCallback;
import app.network.NetworkResponse;
import app.network.NetworkingError;
import app.network.ResponseState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the network call first and falls back to the cache when it fails.
 */
public class NetworkFirstStrategy<T> implements CachingStrategy<T> {

    /**
     * The registry's last-updated time is set only when the cache reports that the save succeeded,
     * so a failed write leaves the old timestamp in place.
     */
    private void saveToCache(final String url, final T body, final Type typeOfT, final ResponseCache cache) {
        if (cache.save(url, body, typeOfT)) {
            CacheRegistry.getInstance().setLastUpdated(url, new Date());
        }
    }

    @Override
    public void fetch(final ApiRequest request, final Call<T> networkCall, final Type typeOfT,
                      final NetworkCallback<T> callback, final ResponseCache cache, final Executor executor) {

        networkCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {

                ResponseState state = null;
                T result = null;
                NetworkingError networkingError = null;

                if (response.isSuccessful()) {

                    // The fresh body is stored before it is delivered, so a later failed call can
                    // fall back to it. Requests without cache annotations (all POST/PUT/DELETE) are
                    // not stored, since they share URLs with cached GETs.
                    if (CachePolicy.usesCache(request)) {
                        saveToCache(request.getUrl(), response.body(), typeOfT, cache);
                    }

                    state = ResponseState.NEW;
                    result = response.body();

                } else {

                    state = ResponseState.FAILED;

                    networkingError = new NetworkingError(response.code());

                    // Reading the error body is best effort: if it throws, the error keeps only
                    // its status code.
                    try {
                        if (response.errorBody() != null) {
                            networkingError.setDescription(response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The registry check comes first, so cache.load is tried only for URLs known
                    // to have an entry; a null load keeps the state FAILED.
                    if ((CachePolicy.isCacheable(request)) && CacheRegistry.getInstance().hasEntry(request.getUrl())) {
                        result = cache.load(request.getUrl(), typeOfT);

                        if (result != null) {
                            state = ResponseState.CACHED;
                        }
                    }

                }

                final NetworkResponse<T> networkResponse = new NetworkResponse<T>(call, response, state, result, networkingError);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(callback, networkResponse);
                    }
                });

            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                T cachedResult = null;

                // With no HTTP response here, the error is built from the throwable with code
                // -200, which BaseRepository's reporting filter skips.
                if ((CachePolicy.isCacheable(request)) && CacheRegistry.getInstance().hasEntry(request.getUrl())) {
                    cachedResult = cache.load(request.getUrl(), typeOfT);
                }

                final NetworkingError networkingError = new NetworkingError(t, -200);

                // A timeout with a cached body gives CACHED plus the error; without one it gives
                // FAILED and a null result.
                ResponseState networkState = (cachedResult != null) ? ResponseState.CACHED : ResponseState.FAILED;
                final NetworkResponse<T> response = new NetworkResponse<T>(call, null, networkState, cachedResult, networkingError);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        deliverError(callback, response);
                    }
                });
            }
        });
    }

    /**
     * Both delivery paths pass the response to the same onResponse callback. The separate names only
     * mark which path produced it.
     */
    private static <T> void deliverResult(final NetworkCallback callback, final NetworkResponse<T> response) {
        callback.onResponse(response);
    }

    private static <T> void deliverError(final NetworkCallback callback, final NetworkResponse<T> response) {
        callback.onResponse(response);
    }

}

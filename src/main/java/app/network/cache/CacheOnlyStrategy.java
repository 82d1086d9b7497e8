/*
 * Answers a request from the response cache alone, without enqueueing the network call. A cache
 * hit yields a CACHED response; a miss yields a FAILED one carrying a NoCacheException with code
 * -100, which BaseRepository's reporting filter skips. Either way the callback runs on the given
 * executor, not on the calling thread.
 */
package app.network.cache;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import app.network.NetworkCallback;
import app.network.NetworkResponse;
import app.network.NetworkingError;
import app.network.ResponseState;
import retrofit2.Call;

/**
 * cache only caching strategy
 */
public class CacheOnlyStrategy<T> implements CachingStrategy<T> {

    private static <T> void deliver(final NetworkCallback callback, final NetworkResponse<T> response) {
        callback.onResponse(response);
    }

    @Override
    public void fetch(final ApiRequest request, final Call<T> networkCall, final Type typeOfT, final NetworkCallback<T> callback,
                      final ResponseCache cache, final Executor executor) {

        final T cachedResult = cache.load(request.getUrl(), typeOfT);

        ResponseState state = null;
        NetworkingError error = null;

        if (cachedResult != null) {
            state = ResponseState.CACHED;
        } else {
            state = ResponseState.FAILED;
            error = new NetworkingError(new NoCacheException(), -100);
        }

        // networkCall is passed along but never enqueued, so the raw response is null.
        NetworkResponse<T> response = new NetworkResponse<T>(networkCall, null, state,
                cachedResult, error);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, response);
            }
        });
    }

}

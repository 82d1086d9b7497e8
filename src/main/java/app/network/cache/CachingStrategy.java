package app.network.cache;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import app.network.NetworkCallback;
import retrofit2.Call;

/**
 * {@link CachingStrategy} implementations decide how a request is answered from the
 * network and the cache.
 */
public interface CachingStrategy<T> {

    /**
     * Executes the request and hands the response to the callback on the given executor.
     */
    void fetch(ApiRequest request, Call<T> networkCall, Type typeOfT, NetworkCallback<T> callback, ResponseCache cache, Executor executor);

}

/*
 * Adapts a Retrofit call into a NetworkCall with response caching. The constructor reads the
 * method's cache annotations once. Each enqueue then builds an ApiRequest keyed by the request
 * URL, picks a strategy through CachePolicy, and hands that strategy a clone of the call, the
 * options' ResponseCache and the callback executor.
 */
package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import app.network.cache.ApiRequest;
import app.network.cache.CacheOnlyStrategy;
import app.network.cache.CachePolicy;
import app.network.cache.CacheRegistry;
import app.network.cache.CachingStrategy;
import app.network.cache.NetworkFirstStrategy;
import retrofit2.Call;

/**
 * Answers from the cache while its entry is fresh (see {@link CachePolicy}), otherwise from the
 * network with the cache as fallback. Each enqueue runs a clone, so the call can be enqueued again.
 */
public class ExecutorNetworkCall<T> implements NetworkCall<T> {
    private final Call<T> call;
    private final Type responseType;
    private final Executor callbackExecutor;
    private final NetworkOptions options;
    private int maxAge;
    private int staleAge;
    private boolean offline;

    public ExecutorNetworkCall(Call<T> call, Type responseType, Executor callbackExecutor, Annotation[] annotations, NetworkOptions options) {
        this.call = call;
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
        this.options = options;
        for (Annotation annotation : annotations) {
            if (annotation instanceof CacheMaxAge) {
                maxAge = ((CacheMaxAge) annotation).value();
            } else if (annotation instanceof CacheStaleAge) {
                staleAge = ((CacheStaleAge) annotation).value();
            } else if (annotation instanceof CacheOffline) {
                offline = true;
            }
        }
    }

    @Override
    public void enqueue(NetworkCallback<T> callback) {
        enqueue(callback, false);
    }

    @Override
    public void enqueue(NetworkCallback<T> callback, boolean forceRefresh) {
        ApiRequest request = new ApiRequest(getUrl(), maxAge, staleAge, offline);
        // When forceRefresh is true the check stops before CachePolicy.isFresh, so the registry is
        // not read.
        CachingStrategy<T> strategy = !forceRefresh && CachePolicy.isFresh(request)
                ? new CacheOnlyStrategy<>() : new NetworkFirstStrategy<>();
        strategy.fetch(request, call.clone(), responseType, callback, options.getResponseCache(), callbackExecutor);
    }

    @Override
    public void execute() {
        invalidate();
        // The empty callback discards the response, and forceRefresh set to true skips the
        // cache-only strategy.
        enqueue(networkResponse -> { }, true);
    }

    @Override
    public void invalidate() {
        CacheRegistry.getInstance().remove(getUrl());
    }

    private String getUrl() {
        // Includes the query, so requests that differ only in their query are cached apart but
        // invalidated together.
        return call.request().url().toString();
    }
}

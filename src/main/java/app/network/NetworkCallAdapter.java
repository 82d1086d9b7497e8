/*
 * Adapts each Retrofit Call into an ExecutorNetworkCall, passing along the response type, callback
 * executor, method annotations and options that the factory captured for one service method.
 */
package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;

public class NetworkCallAdapter<R> implements CallAdapter<R, NetworkCall<R>> {
    private final Type responseType;
    private final Executor callbackExecutor;
    private final Annotation[] annotations;
    private NetworkOptions options;

    NetworkCallAdapter(Type responseType, Executor callbackExecutor, Annotation[] annotations, NetworkOptions options) {
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
        this.annotations = annotations;
        this.options = options;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public NetworkCall<R> adapt(Call<R> call) {
        // A new wrapper is built for each adapted call, and all of them share this adapter's
        // fields.
        return new ExecutorNetworkCall<>(call, responseType, callbackExecutor, annotations, options);
    }
}

package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import wf.b_2;
import wf.c_2;
import xc.NetworkOptions;
import yc.ExecutorNetworkCall;
import yc.NetworkCall;

/**
 * All calls from one adapter share its response type, callback executor, annotations and options;
 * only the wrapped call differs.
 */
public class NetworkCallAdapter<R> implements c_2<R, NetworkCall<R>> {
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
    public Type b() {
        return responseType;
    }

    @Override
    public NetworkCall<R> a(b_2<R> call) {
        // Each call gets its own new wrapper.
        return new ExecutorNetworkCall<>(call, responseType, callbackExecutor, annotations, options);
    }
}

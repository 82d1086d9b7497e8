/*
 * Supplies the custom adapter only for service methods whose return type is NetworkCall,
 * extracting its type argument as the response type and pairing it with Retrofit's callback
 * executor and the options given at construction.
 */
package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * 根据业务需求 自定义CallAdapter工厂
 */
public class NetworkCallAdapterFactory extends CallAdapter.Factory {

    private NetworkOptions options;

    public NetworkCallAdapterFactory(NetworkOptions options){
        this.options = options;
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(type);
        if (rawType != NetworkCall.class) {//若不是NetworkCall类型 则返回null交由其他的CallAdapter处理
            return null;
        }

        // A raw NetworkCall carries no response type to parse into, so it is rejected rather than
        // guessed.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("NetworkCall must have generic type (e.g., NetworkCall<ResponseBody>)");
        }

        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

        Executor executor = retrofit.callbackExecutor();

        return new NetworkCallAdapter<>(responseType, executor, annotations, options);

    }


}

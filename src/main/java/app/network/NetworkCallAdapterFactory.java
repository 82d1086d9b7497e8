package app.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import wf.c_2;
import wf.u_2;
import xc.NetworkOptions;
import yc.NetworkCall;

/**
 * 根据业务需求 自定义CallAdapter工厂
 */
public class NetworkCallAdapterFactory extends c_2.a_2 {

    private NetworkOptions options;

    public NetworkCallAdapterFactory(NetworkOptions options){
        this.options = options;
    }

    @Override
    public c_2<?, ?> a(Type type, Annotation[] annotations, u_2 retrofit) {
        Class<?> rawType = c_2.a_2.c(type);
        if (rawType != NetworkCall.class) {//若不是NetworkCall类型 则返回null交由其他的CallAdapter处理
            return null;
        }

        // A raw NetworkCall throws instead of returning null, because it has no type argument to
        // read a response type from.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("NetworkCall must have generic type (e.g., NetworkCall<ResponseBody>)");
        }

        // The first type argument becomes the response type, e.g. NetworkCall<ResponseBody> gives
        // ResponseBody.
        Type responseType = c_2.a_2.b(0, (ParameterizedType) type);

        Executor executor = retrofit.b();

        return new NetworkCallAdapter<>(responseType, executor, annotations, options);

    }


}

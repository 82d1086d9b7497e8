/*
 * Carries one result of a NetworkCall: the call, the HTTP response, whether the data is NEW,
 * CACHED or FAILED, the body and any error. It is set once in the constructor, and Resource reads
 * its data, error and state to decide success.
 */
package app.network;

import retrofit2.Call;
import retrofit2.Response;

public class NetworkResponse<T> {
    private final Call<T> call;
    private final Response<T> response;
    private final ResponseState state;
    private final T data;
    private final NetworkingError error;

    public NetworkResponse(Call<T> call, Response<T> response, ResponseState state, T data, NetworkingError error) {
        this.call = call;
        this.response = response;
        this.state = state;
        this.data = data;
        this.error = error;
    }

    public Call<T> getCall() {
        return call;
    }

    /**
     * The HTTP response, or null when the call failed or the data came from the cache only.
     */
    public Response<T> rawResponse() {
        return response;
    }

    public ResponseState getState() {
        return state;
    }

    public T getData() {
        return data;
    }

    public NetworkingError getError() {
        return error;
    }
}

/*
 * Receives the NetworkResponse results that an enqueued NetworkCall delivers.
 */
package app.network;

public interface NetworkCallback<T> {

    void onResponse(NetworkResponse<T> networkResponse);
}

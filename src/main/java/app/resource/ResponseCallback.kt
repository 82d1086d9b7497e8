package app.resource

import app.network.NetworkResponse

/**
 * Hands the response of a call that a repository makes back to its caller.
 */
fun interface ResponseCallback<T> {
    fun onResponse(networkResponse: NetworkResponse<T>?)
}

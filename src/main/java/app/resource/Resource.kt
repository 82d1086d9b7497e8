package app.resource

import app.network.NetworkResponse
import app.network.NetworkingError
import app.network.ResponseState

/**
 * One stage of a network load, as the repositories emit them: loading, then the response, then a completion that
 * may carry the response again. Data and error are those of the response; a CACHED response has both.
 */
class Resource<out T> private constructor(
    @JvmField val status: ErrorType,
    val response: NetworkResponse<out T>?
) {

    val data: T?
        get() = response?.data

    val error: NetworkingError?
        get() = response?.error

    /**
     * True for a response that brought data from the network or the cache; false while loading and on completion.
     */
    val isSuccess: Boolean
        get() = status == ErrorType.RESPONSE && response?.state != ResponseState.FAILED

    /**
     * True for a response fresh from the network.
     */
    val isSuccessfulResponse: Boolean
        get() = status == ErrorType.RESPONSE && response?.state == ResponseState.NEW

    /**
     * True for a response with an error; a cached fallback is also a success. Code -200 with no data means offline.
     */
    val isError: Boolean
        get() = status == ErrorType.RESPONSE && error != null

    val isCompleted: Boolean
        get() = status == ErrorType.IDLE

    fun hasData(): Boolean = data != null

    fun hasError(): Boolean = error != null

    fun requireData(): T = checkNotNull(data)

    companion object {
        @JvmStatic
        fun <T> loading(): Resource<T> = Resource(ErrorType.LOADING, null)

        @JvmStatic
        fun <T> fromResponse(response: NetworkResponse<out T>): Resource<T> = Resource(ErrorType.RESPONSE, response)

        /**
         * Completes a load without repeating its response.
         */
        @JvmStatic
        fun <T> completed(): Resource<T> = Resource(ErrorType.IDLE, null)

        @JvmStatic
        fun <T> completedWith(response: NetworkResponse<out T>): Resource<T> = Resource(ErrorType.IDLE, response)
    }
}

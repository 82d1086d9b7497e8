/*
 * Wraps NetworkCall requests so callers receive results as Resource values, either pushed into a
 * MutableLiveData or emitted by a Flow, and reports some networking errors to CrashReporter. The
 * LiveData path sets a loading value first. On each response it then sets the mapped Resource and
 * posts a completion marker. The Flow path emits loading and then one Resource per response until
 * the collector stops. Both paths filter errors through isLoggableError before logNetworkError
 * reports them. convertToJson turns any object into a Gson tree and falls back to an empty object.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiService
import app.network.NetworkCall
import app.client.ClientApplicationHolder
import app.network.NetworkResponse
import app.network.NetworkingError
import app.resource.Resource
import app.util.CrashReporter
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Base class to provide correct access and proper error handling from repositories
 */
open class BaseFlowRepository {
    /**
     * Runtime simple name of the concrete subclass, so log messages show which repository produced
     * them.
     */
    private val tag = javaClass.simpleName

    fun convertToJson(`object`: Any): JsonElement {
        try {
            val gson = GsonBuilder().create()
            return gson.toJsonTree(`object`)
        } catch (e: Exception) {
            CrashReporter.logError(tag
                                   + "_convertToJson for object "
                                   + `object`.javaClass
                                   + ". "
                                   + "Exception message: " + e.message,
                                   Throwable(e)
                                  )
            // Any serialisation failure is logged, and the caller gets an empty JsonObject instead
            // of an exception.
            return JsonObject()
        }

    }

    /**
     * Default LiveData path: no forced refresh, and keepCachedData true, so completion is
     * signalled with the bare completed marker.
     */
    fun <T> enqueueNetworkCall(networkCall: NetworkCall<T>, data: MutableLiveData<Resource<T>>) {

        enqueueNetworkCallInternal(networkCall, data, false, true)
    }

    fun <T> enqueueNetworkCallInternal(networkCall: NetworkCall<T>, data: MutableLiveData<Resource<T>>, forceRefresh: Boolean, keepCachedData: Boolean) {
        // Set before the call is enqueued, so a response delivered during enqueue comes after it.
        data.setValue(Resource.loading())
        // setValue takes effect at once but must run on the main thread, so this relies on enqueue
        // calling back there. postValue is dispatched later, so observers see the response
        // Resource before the completion marker.
        networkCall.enqueue({ networkResponse ->
                                 data.setValue(Resource.fromResponse(networkResponse))

                                 // keepCachedData picks between a completion value with no payload
                                 // and one built from the response.
                                 if (keepCachedData)
                                     data.postValue(Resource.completed())
                                 else
                                     data.postValue(Resource.completedWith(networkResponse))

                                 // Observers still receive every error inside the Resource; only
                                 // logging is filtered.
                                 if (networkResponse.error != null) {
                                     if (isLoggableError(networkResponse.error))
                                         logNetworkError(networkResponse.error)
                                 }
                             }, forceRefresh)
    }

    /**
     * Each call creates a new LiveData and starts its own request; the loading value is already
     * set when it is returned.
     */
    protected fun <T> asLiveData(call: NetworkCall<T>): LiveData<Resource<T>> {
        val data = MutableLiveData<Resource<T>>()
        enqueueNetworkCall(call, data)
        return data
    }

    protected fun <T> asLiveDataWithRefresh(call: NetworkCall<T>, forceRefresh: Boolean): LiveData<Resource<T>> {
        val data = MutableLiveData<Resource<T>>()
        enqueueNetworkCallInternal(call, data, forceRefresh, true)
        return data
    }

    /**
     * Each collection starts a new request and emits loading, then one Resource per response.
     * Nothing here closes the channel, so the flow stays open until the collector cancels.
     * forceRefresh defaults to true here, unlike the LiveData defaults.
     */
    suspend fun <T> enqueueNetworkCallFlow(networkCall: NetworkCall<T>, forceRefresh: Boolean = true): Flow<Resource<T>> =
        callbackFlow {
            trySend(Resource.loading())
            // Set once the channel closes, so responses arriving after cancellation are neither
            // sent nor logged.
            var isCancelled = false

            val responseHandler = { networkResponse: NetworkResponse<T> ->
                if (!isCancelled) {
                    this@BaseFlowRepository.also { repository ->
                        trySend(Resource.fromResponse(networkResponse))
                        if (networkResponse.error != null) {
                            if (repository.isLoggableError(networkResponse.error))
                                repository.logNetworkError(networkResponse.error)
                        }
                    }
                }
            }
            networkCall.enqueue({ responseHandler(it) }, forceRefresh)

            awaitClose {
                isCancelled = true
            }
        }

    fun getExplorerApi(): ApiService {
        // Throws if the holder has not been initialized yet.
        return ClientApplicationHolder.getInstance().apiService
    }

    /**
     * The status code, error and description go into the message text. The error's message is
     * wrapped in a new Exception so the report carries a stack trace from this point.
     */
    private fun logNetworkError(networkingError: NetworkingError) {
        CrashReporter.logError("""
            ${tag}_logNetworkError: Can't load object
            NetworkingError networkingError: 
            Statuscode : ${networkingError.code}
            Error: ${networkingError.error}
            Description: ${networkingError.description}
            """.trimIndent(),
                               Exception(networkingError.message)
                              )
    }

    /**
     * Codes -200, -100 and 401 are never logged; every other code, including other negative
     * values, is.
     */
    private fun isLoggableError(networkingError: NetworkingError): Boolean {
        val statusCode = networkingError.code
        return statusCode != -200 && statusCode != -100 && statusCode != 401
    }
}

/*
 * Fetches events in pages of ten, keeping in pageOffset where the last request started;
 * prefetchEvents reuses that offset without moving it.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.network.NetworkResponse
import com.velsazo.mijnstucommapp.models.event.Event

class EventViewModel : BaseRepository() {
    private var pageOffset = 0

    /**
     * Requests the events at the current offset and discards the result.
     */
    fun prefetchEvents() {
        val networkCall = explorerApi?.getEvents(pageOffset, PER_PAGE)

        networkCall?.enqueue { ignoreResult(it) }
    }

    /**
     * The offset moves before the request is made, even if that request fails. Example: on a fresh
     * instance a first-page call asks for offset 0, and two next-page calls after it ask for 10
     * and then 20.
     */
    fun getEvents(isNextPage: Boolean, isManualRefresh: Boolean): MutableLiveData<Resource<ArrayList<Event>>> {
        if (isNextPage) {
            pageOffset += PER_PAGE
        } else {
            pageOffset = 0
        }

        val response = MutableLiveData<Resource<ArrayList<Event>>>()
        refreshInto(explorerApi?.getEvents(pageOffset, PER_PAGE), response, isManualRefresh)
        return response
    }

    private fun ignoreResult(networkResponse: NetworkResponse<*>) {
        // Do nothing, just make sure we eat the result
    }

    companion object {
        private const val PER_PAGE = 10
    }
}

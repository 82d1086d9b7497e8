package app.repository

import com.velsazo.mijnstucommapp.models.news.News
import app.network.NetworkResponse
import androidx.lifecycle.MutableLiveData
import app.resource.Resource

class NewsRepository
/**
 * Create a new instance of [NewsRepository] to access relevant data.
 */
    : BaseRepository() {
    private var offset = 0

    /**
     * Requests the current page of news; the response is ignored.
     */
    fun refreshNews() {
        // Uses the current offset without changing it.
        getExplorerApi().getNews(offset, PAGE_SIZE).enqueue { networkResponse -> onNewsResponse(networkResponse) }
    }

    fun loadNews(appendNewItems: Boolean, forceRefresh: Boolean): MutableLiveData<Resource<List<News>>> {
        // Appending advances the offset before the request, so successive pages start at 0, 10,
        // 20. Any non-append load resets the offset to 0.
        if (appendNewItems) {
            offset += PAGE_SIZE
        } else {
            offset = 0
        }
        val liveData = MutableLiveData<Resource<List<News>>>()
        refreshInto(getExplorerApi().getNews(offset, PAGE_SIZE), liveData, forceRefresh)
        return liveData
    }

    private fun onNewsResponse(networkResponse: NetworkResponse<*>?) {}

    companion object {
        private const val PAGE_SIZE = 10
    }
}

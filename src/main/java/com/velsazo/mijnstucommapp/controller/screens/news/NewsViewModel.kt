/*
 * Loads news page by page from NewsRepository into a MediatorLiveData list and exposes state
 * derived from it to the news screens. loadNews adds each repository LiveData as a source of
 * newsItems. onNewsLoaded updates the loading flags, and on success handleLoadResult sorts the
 * page newest first and either replaces or extends the list. The view model observes its own list
 * forever to keep hasData in step and removes that observer in onCleared. The isLoadingMore and
 * allItemsLoaded flags gate paging, so only one page request runs at a time and none runs after a
 * short page.
 */
package com.velsazo.mijnstucommapp.controller.screens.news

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.base.BaseViewModel
import app.base.BaseViewModel.EmptyState
import com.velsazo.mijnstucommapp.config.ConfigProviderNews
import com.velsazo.mijnstucommapp.models.news.News
import com.velsazo.rocwestbrabant.R
import app.livedata.LiveDataUtils
import app.livedata.SingleLiveEvent
import app.resource.ErrorType
import app.resource.Resource
import java8.util.Optional
import news.ui.NewsObserver
import newsconfig.NewsConfigCallbacks
import app.repository.NewsRepository

class NewsViewModel : BaseViewModel(), NewsConfigCallbacks {
    private val newsItems = MediatorLiveData<MutableList<News?>?>()
    private var isLoadingMore = false
    private var allItemsLoaded = false
    private val newsRepository = NewsRepository()
    private val configProviderNews = ConfigProviderNews()
    @JvmField
    val newsSelected = SingleLiveEvent<News?>()
    /**
     * Kept in a field so the same instance can be removed in onCleared, since observeForever has
     * no lifecycle to detach it.
     */
    private val newsObserver = Observer { newsList: MutableList<News?>? ->
        this.onNewsItemsChanged(
            newsList
        )
    }

    /**
     * The forever observer makes the MediatorLiveData active, and a MediatorLiveData only delivers
     * from its sources while active. The observer is therefore attached before the first loadNews
     * adds a source.
     */
    init {
        newsItems.observeForever(newsObserver)
        loadNews()
    }

    /**
     * Each read builds a new combined LiveData from the list and connectivity, mapped by
     * computeEmptyState.
     */
    val emptyState: LiveData<EmptyState>
        get() = LiveDataUtils.combine(newsItems, connectivity) { newsList: MutableList<News?>?, isConnected: Boolean? ->
            this.computeEmptyState(
                newsList,
                isConnected
            )
        }

    fun openFullscreenImage(news: News) {
        if (news.imageUrl != null && !news.imageUrl!!.isEmpty()) {
            navigate(
                R.id.action_NewsDetail_to_FullscreenImage,
                false,
                "image_url",
                news.imageUrl
            )
        }
    }

    fun getNewsItems(): MediatorLiveData<MutableList<News?>?> {
        return newsItems
    }

    override fun refreshNews() {
        loadNews()
    }

    /**
     * Opens an item only for a notification that carries an id, and only if that id is already in
     * the loaded list.
     */
    fun openNewsIfRequested(isNotification: Boolean, newsId: Int?) {
        if (!isNotification || newsId == null) {
            return
        }

        showNewsById(newsId)
    }

    /**
     * Returns at once after a short page was seen. isLoadingMore blocks a second page request
     * until the pending one completes.
     */
    fun loadMoreNews() {
        if (allItemsLoaded) {
            return
        }

        if (!isLoadingMore) {
            isLoadingMore = true
            // appendNewItems=true adds a page to the existing list.
            loadNews(true, false)
        }
    }

    /**
     * Passes appendNewItems=false, so the list is replaced, and clears allItemsLoaded so paging can
     * resume.
     */
    override fun onRefresh() {
        isRefreshing.value = true
        allItemsLoaded = false
        loadNews(forceRefresh = true)
    }

    override fun onCleared() {
        super.onCleared()
        newsItems.removeObserver(newsObserver)
    }

    fun onNewsSelected(newsItem: News) {
        showNewsById(newsItem.id)
    }

    fun selectNews(news: News?) {
        newsSelected.value = news
    }

    /**
     * With the default arguments, the call from init loads the first page without forcing a
     * refresh.
     */
    private fun loadNews(appendNewItems: Boolean = false, forceRefresh: Boolean = false) {
        isLoading.value = true
        val source: LiveData<Resource<List<News>>> = newsRepository.loadNews(appendNewItems, forceRefresh)
        newsItems.addSource(source, { result: Resource<List<News>> ->
            this.onNewsLoaded(
                appendNewItems,
                result
            )
        })
    }

    private fun onNewsLoaded(appendNewItems: Boolean, result: Resource<List<News>>) {
        // Only the LOADING status keeps isLoading true; both success and error clear it.
        isLoading.value = result.status == ErrorType.LOADING

        if (result.isSuccess) {
            handleLoadResult(appendNewItems, result)
        }

        // Completion also clears isLoadingMore after a failure, so a failed page does not block
        // later loadMoreNews calls.
        if (result.isCompleted) {
            isLoadingMore = false
        }
    }

    private fun handleLoadResult(appendNewItems: Boolean, result: Resource<List<News>>) {
        val newsItemsResult = result.data

        // A page of fewer than 10 items is taken as the last one. For example, 7 items set
        // allItemsLoaded, and loadMoreNews returns early until onRefresh clears it.
        if (newsItemsResult!!.size < 10) {
            allItemsLoaded = true
        }

        // Only the new page is sorted. An appended page goes after the existing items, so the list
        // is newest first within each page.
        val sortedNewsItems: MutableList<News?> = newsItemsResult.sortedWith(NewsDateComparator()).toMutableList()
        if (newsItems.value == null || !appendNewItems) {
            newsItems.value = sortedNewsItems
        } else {
            // A new list is assigned instead of changing the current one, so observers receive a
            // new value.
            val dataCopy: MutableList<News?> = ArrayList(newsItems.value)
            dataCopy.addAll(sortedNewsItems)
            newsItems.value = dataCopy
        }

        isLoadingMore = false
    }

    /**
     * Offline with no items gives NO_INTERNET, online with no items gives NO_DATA, and any items
     * give DONT_SHOW.
     */
    private fun computeEmptyState(newsItems: MutableList<News?>?, isConnected: Boolean?): EmptyState {
        return if (isOffline() && (newsItems == null || newsItems.isEmpty())) {
            EmptyState.NO_INTERNET
        } else if (newsItems == null || newsItems.isEmpty()) {
            EmptyState.NO_DATA
        } else {
            EmptyState.DONT_SHOW
        }
    }

    /**
     * NewsObserver receives the item when it is found; nothing happens when the id is absent.
     */
    private fun showNewsById(newsId: Int) {
        val newsItemOptional = findNewsById(newsId)
        newsItemOptional.ifPresent(NewsObserver(this))
    }

    private fun findNewsById(newsId: Int): Optional<News?> {
        if (newsItems.value != null) {
            for (newsItem in newsItems.value!!) {
                // The first item with a matching id is returned.
                if (newsItem!!.id == newsId) {
                    return Optional.of(newsItem)
                }
            }
        }

        return Optional.empty()
    }

    fun navigateToNewsDetail(news: News?) {
        navigate(R.id.action_News_to_NewsDetail, key = "news", value = news)
    }

    val configProviderNewsForIntegration: ConfigProviderNews
        get() = this.configProviderNews
    private fun onNewsItemsChanged(newsItems: MutableList<News?>?) {
        hasData.value = newsItems != null && !newsItems.isEmpty()
    }

    /**
     * A transparent toolbar uses grayb9. Otherwise the color contrasts with the theme's toolbar
     * text: white text gives black, and any other text color gives white.
     */
    val toolbarColorRes: Int
        get() = if (isToolbarTransparent()) {
            R.color.grayb9
        } else if (themeConfig.toolbarTextColor == Color.WHITE) {
            R.color.black
        } else {
            R.color.white
        }

    companion object
}

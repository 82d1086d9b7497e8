/*
 * Lists news items through a NewsAdapter built on the shared view model and may open one item
 * whose id came in the arguments. Each non-empty list goes to the adapter, then the view model is
 * asked to open the requested item and the id is removed, so only the first such list can open it.
 * Layout changes hand the list's measured height to the adapter, and a refresh scrolls back to the
 * top.
 */
package com.velsazo.mijnstucommapp.controller.screens.news.newsoverview

import android.os.Bundle
import android.view.View
import app.base.BaseFragment
import app.binding.NewsOverviewBinding
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel
import com.velsazo.mijnstucommapp.models.news.News
import com.velsazo.rocwestbrabant.R
import adapters.NewsAdapter

class NewsOverviewFragment : BaseFragment<NewsOverviewBinding, NewsViewModel>() {
    override fun getLayoutId() = R.layout.news_overview_fragment

    private var adapter: NewsAdapter? = null

    override fun onDataRefreshed() {
        binding.rvNewsOverview.smoothScrollToPosition(0)
    }

    private fun setupLayoutListener() {
        binding.rvNewsOverview.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            adapter?.setMeasuredHeight(view.measuredHeight)
        }
    }

    /**
     * Bundle.getInt gives 0 for a missing key, so hasContentItemId is passed as well to tell a
     * real id from none.
     */
    private fun getContentItemId(): Int? {
        return arguments?.getInt("content_item_id")
    }

    private fun hasContentItemId() = arguments?.containsKey("content_item_id") == true

    private fun submitNews(newsItems: List<News?>?) {
        // Null or empty lists are skipped, so the requested id is kept until a list with items
        // arrives.
        if (!newsItems.isNullOrEmpty()) {
            adapter?.setNews(newsItems)

            viewModel.openNewsIfRequested(hasContentItemId(), getContentItemId())
            // the requested item is handled only once
            arguments?.remove("content_item_id")
        }
    }

    private fun observeNews() {
        viewModel.getNewsItems().observe(viewLifecycleOwner, { newsList ->
            submitNews(newsList)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = NewsAdapter(viewModel)
        binding.rvNewsOverview.adapter = adapter
        setupLayoutListener()
        ViewUtils.setupSwipeRefresh(binding.srlNewsOverview)
        ViewUtils.setProgressBarColor(binding.pbNewsOverview, viewModel.getProgressColor())
        observeNews()
    }
}

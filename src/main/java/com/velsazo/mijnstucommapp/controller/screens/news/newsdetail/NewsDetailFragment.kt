/*
 * Shows one news item passed in the fragment arguments, gives the header a transparent height when
 * the item has an image, and keeps a background 20 dp shorter than the content after each layout
 * pass. The item is bound first and applied at once, so the header step can read it from the
 * binding. Each non-null item selected in the shared view model starts a share. The companion
 * binding adapter fills a TextView with the publish date, plus an update note when the item
 * changed over an hour after publishing.
 */
package com.velsazo.mijnstucommapp.controller.screens.news.newsdetail

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import app.base.BaseFragment
import app.binding.NewsDetailBinding
import app.util.CommonIntentsUtils
import app.util.DateTimeStringUtils
import app.util.DateTimeUtils
import app.util.ViewUtils
import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel
import com.velsazo.mijnstucommapp.models.news.News
import com.velsazo.rocwestbrabant.R

class NewsDetailFragment : BaseFragment<NewsDetailBinding, NewsViewModel>() {

    override fun getLayoutId() = R.layout.news_detail_fragment

    /**
     * Binds the serialized item stored under "news"; with no arguments at all nothing is bound and
     * an error goes to the view model's logger.
     */
    private fun readNewsArgument() {
        arguments?.let {
            val news = it.getSerializable("news") as News
            binding.news = news
            binding.executePendingBindings() // apply the binding variables right away

        } ?: run {
            val message = "${tag}_setPassedNewsItemOnBinding: getArguments == null!"
            viewModel.logger.logError(message, IllegalStateException(message))
        }
    }

    private fun setupHeaderHeight() {
        // -1 marks no image, so a null or empty imageUrl leaves the header height as it is.
        var headerHeight = -1

        binding.news?.imageUrl?.let {
            if (it.isNotEmpty())
                headerHeight = resources.getDimension(R.dimen.news_detail_header_image_height_with_image).toInt()
        }

        if (headerHeight != -1)
            binding.headerScrollView.setTransparentHeaderHeight(headerHeight)

        // Added only while the observer is alive, the listener runs on every global layout, so the
        // background follows later size changes of the content.
        binding.root.viewTreeObserver.takeIf { it.isAlive }?.addOnGlobalLayoutListener {
            this.adjustContentHeight()
        }
    }

    private fun NewsDetailFragment.adjustContentHeight() {
        val contentHeight = this.binding.contentLayout.measuredHeight
        // measuredHeight is 0 before the first measure pass; skipping it avoids a zero or negative
        // background height. Example: content 500 px, 20 dp at density 2 = 40 px, so the
        // background becomes 460 px.
        // Only a changed height asks for another layout pass, which would call this again.
        val adjustedContentHeightPx = contentHeight - ViewUtils.dpToPx(20)
        if (contentHeight > 0 && this.binding.contentBackground.layoutParams.height != adjustedContentHeightPx) {
            this.binding.contentBackground.layoutParams.height = adjustedContentHeightPx
            this.binding.contentBackground.requestLayout()
        }
    }

    private fun observeNews() {
        // Null emissions are ignored; otherwise the title and subtitle go to shareText.
        viewModel.newsSelected.observe(viewLifecycleOwner, { news ->
            news?.let {
                CommonIntentsUtils.shareText(news.title, news.subTitle)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setupHeaderHeight reads binding.news, which only readNewsArgument sets.
        readNewsArgument()
        setupHeaderHeight()
        observeNews()
    }

    companion object {
        private fun News.formatDates(context: Context): String {
            val newsPublished = DateTimeUtils.parseDateTimeUtc(datePublished)
            val newsUpdated = DateTimeUtils.parseDateTimeUtc(dateUpdated)

            val publishedDateAtTime = DateTimeStringUtils.getDateAtTime(newsPublished, context)

            // Example: published 10:00 and updated 11:30 gives 10:30, which is after 10:00, so the
            // note is added; updated at exactly 11:00 gives 10:00, not after, so only the publish
            // date shows.
            return if (newsUpdated != null && newsUpdated.minusHours(1).isAfter(newsPublished)) {
                val updatedTimeAgo = DateTimeStringUtils.getTimeAgoString(newsUpdated, context)
                val publishUpdateString = context.getString(R.string.news_mutation_date)
                "$publishedDateAtTime $publishUpdateString $updatedTimeAgo"
            }
            else {
                // A null formatted publish date yields an empty string.
                publishedDateAtTime ?: ""
            }
        }

        @BindingAdapter("onCreate")
        @JvmStatic
        fun bindDate(textView: TextView, news: News) {
            val context = textView.context
            textView.text = news.formatDates(context)
        }
    }
}

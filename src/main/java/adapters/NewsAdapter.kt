package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.ViewBindingAdapters
import app.repository.SettingsRepository
import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel
import com.velsazo.mijnstucommapp.models.news.News
import com.velsazo.rocwestbrabant.R

/**
 * The news overview's rows (news_overview_list_item): image, title and subtitle; a click opens the
 * item's detail and binding the last row asks for the next page. Images show when the config's news
 * module and the "news_download_images" setting allow them.
 */
class NewsAdapter(private val viewModel: NewsViewModel) : RecyclerView.Adapter<NewsAdapter.NewsHolder>() {

    class NewsHolder(view: View) : RecyclerView.ViewHolder(view)

    private var news: List<News?> = emptyList()

    fun setNews(newsItems: List<News?>) {
        news = newsItems
        notifyDataSetChanged()
    }

    /**
     * The list's height, for a transparent header row above the items; this overview has no such
     * row, so its rows do not depend on it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setMeasuredHeight(height: Int) {
    }

    override fun getItemCount() = news.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            NewsHolder(LayoutInflater.from(parent.context).inflate(R.layout.news_overview_list_item, parent, false))

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        val item = news[position] ?: return
        val view = holder.itemView
        view.findViewById<TextView>(R.id.newsTitle).text = item.title
        view.findViewById<TextView>(R.id.newsSubTitle).text = item.subTitle
        val image = view.findViewById<ImageView>(R.id.newsImage)
        val showImage = !item.imageUrl.isNullOrEmpty() && viewModel.configProviderNewsForIntegration.shouldShowNewsOverviewImages()
                && SettingsRepository.getBooleanPreference("news_download_images")
        image.visibility = if (showImage) View.VISIBLE else View.GONE
        if (showImage) ViewBindingAdapters.loadImage(image, item.imageUrl, null)
        view.setOnClickListener { viewModel.onNewsSelected(item) }
        if (position == news.size - 1) viewModel.loadMoreNews()
    }
}

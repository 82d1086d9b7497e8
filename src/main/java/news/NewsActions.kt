package news

import com.velsazo.mijnstucommapp.config.ConfigProviderNews
import com.velsazo.mijnstucommapp.models.news.News

/**
 * What a news row asks of the screen that shows it.
 */
interface NewsActions {
    fun shouldShowOverviewImages(config: ConfigProviderNews): Boolean

    fun navigateToNewsDetail(news: News)
}

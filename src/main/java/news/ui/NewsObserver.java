/*
 * Forwards each accepted News item to the view model, which navigates to its detail screen;
 * andThen chains another consumer to run after that, using the java8 backport's Consumers helper.
 */
package news.ui;

import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel;
import com.velsazo.mijnstucommapp.models.news.News;

import java8.util.function.Consumer;
import java8.util.function.Consumers;

public final class NewsObserver implements Consumer<News> {

    public final NewsViewModel viewModel;

    public NewsObserver(NewsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(final News news) {
        viewModel.navigateToNewsDetail(news);
    }

    public Consumer<News> andThen(Consumer<? super News> after) {
        return Consumers.andThen(this, after);
    }
}

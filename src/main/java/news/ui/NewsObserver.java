package news.ui;

import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel;
import com.velsazo.mijnstucommapp.models.news.News;

import java8.util.function.Consumer;
import java8.util.function.Consumers;

public final class NewsObserver implements Consumer<News> {

    public final NewsViewModel viewModel;

    public NewsObserver(NewsViewModel newViewModel) {
        this.viewModel = newViewModel;
    }

    @Override
    public final void accept(final News o) {
        viewModel.navigateToNewsDetail(o);
    }

    public Consumer<News> andThen(Consumer<? super News> arg0) {
        return Consumers.andThen(this, arg0);
    }
}

package news.ui;

import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel;
import com.velsazo.mijnstucommapp.models.news.News;

import gd.e_2;

public final class NewsObserver implements gd.f_2 {

    public final NewsViewModel viewModel;

    public NewsObserver(NewsViewModel newViewModel) {
        this.viewModel = newViewModel;
    }

    @Override
    public final void l(final Object o) {
        // Any value that is not a News fails this cast with a ClassCastException.
        NewsViewModel.onNewsReceived(viewModel, (News) o);
    }

    @Override
    public gd.f_2 o(gd.f_2 arg0) {
        return e_2.a(this, arg0);
    }
}

/*
 * Shows one news item. setNews and setVariable each store their value and schedule a rebind, and
 * executeBindings copies the item's image, title, date and subtitle into the views. No LiveData is
 * observed, so the views change only when a new item or a new view model is set. Taps on the image
 * and on the share button are passed to the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel;
import com.velsazo.mijnstucommapp.controller.screens.news.newsdetail.NewsDetailFragment;
import com.velsazo.mijnstucommapp.models.news.News;
import com.velsazo.mijnstucommapp.views.NestedScrollViewWithTransparentHeader;
import com.velsazo.rocwestbrabant.R;

import app.base.ViewBindingAdapters;

/**
 * Binding of news_detail_fragment (58 = NewsViewModel, variable news): the header image (a click
 * opens it full screen), title, date line (NewsDetailFragment.bindDate), text and the share button
 * (the theme's button on the card: viewModel.toolbarColorRes contrasts with the toolbar, not the card).
 */
public class NewsDetailBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These are slots 1 to 8. Slot 0 of the mapped array is the root, which is why mapBindings
        // is asked for 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.newsImage, 1);
        sViewsWithIds.put(R.id.headerScrollView, 2);
        sViewsWithIds.put(R.id.contentBackground, 3);
        sViewsWithIds.put(R.id.contentLayout, 4);
        sViewsWithIds.put(R.id.shareButton, 5);
        sViewsWithIds.put(R.id.newsTitle, 6);
        sViewsWithIds.put(R.id.newsDate, 7);
        sViewsWithIds.put(R.id.newsSubTitle, 8);
    }

    @NonNull public final ImageView newsImage;
    @NonNull public final NestedScrollViewWithTransparentHeader headerScrollView;
    @NonNull public final View contentBackground;
    @NonNull public final LinearLayout contentLayout;
    @NonNull public final View shareButton;
    @NonNull public final TextView newsTitle;
    @NonNull public final TextView newsDate;
    @NonNull public final TextView newsSubTitle;

    @Nullable
    protected NewsViewModel viewModel;
    @Nullable
    protected News news;
    private boolean dirty = true;

    public NewsDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private NewsDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 0 local observable slots. Nothing is ever registered, so onFieldChange never
        // triggers a rebind.
        super(bindingComponent, root, 0);
        this.newsImage = (ImageView) bindings[1];
        this.headerScrollView = (NestedScrollViewWithTransparentHeader) bindings[2];
        this.contentBackground = (View) bindings[3];
        this.contentLayout = (LinearLayout) bindings[4];
        this.shareButton = (View) bindings[5];
        this.newsTitle = (TextView) bindings[6];
        this.newsDate = (TextView) bindings[7];
        this.newsSubTitle = (TextView) bindings[8];
        ((View) bindings[0]).setTag(null);
        // A tap before a news item is set does nothing.
        newsImage.setOnClickListener(v -> {
            if (viewModel != null && news != null) viewModel.openFullscreenImage(news);
        });
        shareButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.selectNews(news);
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Set before requestRebind, because the base class runs executeBindings only while
        // hasPendingBindings is true.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Nullable
    public News getNews() {
        return news;
    }

    public void setNews(@Nullable News news) {
        this.news = news;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (NewsViewModel) variable;
        // executeBindings does not read the view model. Setting it still rebinds the views from
        // the current news item.
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered, so nothing can arrive here that needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Without a news item, the views keep whatever they showed before.
        if (news == null) {
            return;
        }
        final String imageUrl = news.getImageUrl();
        // A null or empty URL hides the image view. loadImage is still called with that URL and a
        // null third argument.
        newsImage.setVisibility(imageUrl == null || imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        ViewBindingAdapters.loadImage(newsImage, imageUrl, null);
        newsTitle.setText(news.getTitle());
        // The date line is filled by a static helper of NewsDetailFragment, which is given the
        // whole item.
        NewsDetailFragment.bindDate(newsDate, news);
        newsSubTitle.setText(news.getSubTitle());
    }
}

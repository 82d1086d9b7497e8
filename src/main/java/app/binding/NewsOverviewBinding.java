/*
 * Drives the loading, refresh and placeholder views of the news list from the view model's
 * LiveData. setVariable stores the view model and its emptyState LiveData. executeBindings
 * registers isLoading, isRefreshing and emptyState, so a change in any of them reruns the whole
 * binding. Pull to refresh is forwarded to the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.news.NewsViewModel;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;

/**
 * Binding of news_overview_fragment (58 = NewsViewModel): the news list, loading and
 * pull-to-refresh, and the no internet / no data placeholder (viewModel.emptyState).
 */
public class NewsOverviewBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.srlNewsOverview, 1);
        sViewsWithIds.put(R.id.rvNewsOverview, 2);
        sViewsWithIds.put(R.id.pbNewsOverview, 3);
        sViewsWithIds.put(R.id.newsPlaceholder, 4);
    }

    @NonNull public final SwipeRefreshLayout srlNewsOverview;
    @NonNull public final RecyclerView rvNewsOverview;
    @NonNull public final ProgressBar pbNewsOverview;
    @NonNull public final TextView newsPlaceholder;

    @Nullable
    protected NewsViewModel viewModel;
    // The view model makes a new LiveData on each read of emptyState, so it is read once.
    private LiveData<BaseViewModel.EmptyState> emptyState;

    private boolean dirty = true;

    public NewsOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 5 slots: the root at 0 and the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private NewsOverviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observable slots, which match the registrations 0 to 2 in executeBindings.
        super(bindingComponent, root, 3);
        this.srlNewsOverview = (SwipeRefreshLayout) bindings[1];
        this.rvNewsOverview = (RecyclerView) bindings[2];
        this.pbNewsOverview = (ProgressBar) bindings[3];
        this.newsPlaceholder = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        // A pull before the view model is set is ignored.
        this.srlNewsOverview.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onRefresh();
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (NewsViewModel) variable;
        // executeBindings gets past its null check only after this line has run, so emptyState is
        // always set when it is read there.
        this.emptyState = viewModel.getEmptyState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any registered change marks the binding dirty, and every view is bound again.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final NewsViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, emptyState);
        StudyProgressOverviewBinding.bindLoading(srlNewsOverview, pbNewsOverview, vm);
        // bindPlaceholder is given the current empty state and the two strings for the no-internet
        // and no-data cases.
        StudyProgressOverviewBinding.bindPlaceholder(newsPlaceholder, emptyState.getValue(),
                R.string.news_placeholder_no_internet, R.string.news_placeholder_no_data);
        // This runs after bindPlaceholder so that it overrides it. With isLoading true and
        // emptyState NO_INTERNET, the placeholder stays hidden. When isLoading turns false, the
        // registered change triggers a rebind and bindPlaceholder decides again.
        if (Boolean.TRUE.equals(vm.isLoading.getValue())) {
            newsPlaceholder.setVisibility(View.GONE);
        }
    }
}

/*
 * Binds the talent overview screen to its view model. setVariable stores the view model and
 * requests a rebind. executeBindings registers five LiveData fields (state, matches, isLoading,
 * hasData and isRefreshing), so a change in any of them calls onFieldChange, which marks the
 * binding dirty and schedules another pass. Each pass recomputes every view from the current
 * values. The constructor's listeners forward refresh, retry and delete gestures to viewModel,
 * reading it when the gesture fires.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.talent.overview.TalentOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.talent.overview.TalentOverviewState;
import com.velsazo.mijnstucommapp.controller.screens.talent.overview.TalentOverviewViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of talent_overview_fragment (58 = TalentOverviewViewModel): a text for the state, retry
 * when offline, the matches list (TalentOverviewFragment.submitMatches), pull to refresh and the
 * delete-profile row.
 */
public class TalentOverviewBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The root SwipeRefreshLayout is slot 0 and the seven ids take slots 1 to 7, for a count
        // of 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.talentOverviewScroll, 1);
        sViewsWithIds.put(R.id.talentOverviewImage, 2);
        sViewsWithIds.put(R.id.stateText, 3);
        sViewsWithIds.put(R.id.retryButton, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.matchesRecyclerView, 6);
        sViewsWithIds.put(R.id.deleteButton, 7);
    }

    @NonNull public final SwipeRefreshLayout refreshLayout;
    @NonNull public final NestedScrollView talentOverviewScroll;
    @NonNull public final ImageView talentOverviewImage;
    @NonNull public final TextView stateText;
    @NonNull public final View retryButton;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final RecyclerView matchesRecyclerView;
    @NonNull public final TextView deleteButton;

    @Nullable
    protected TalentOverviewViewModel viewModel;
    private boolean dirty = true;

    public TalentOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private TalentOverviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local fields, one for each LiveData registered at indices 0 to 4.
        super(bindingComponent, root, 5);
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.talentOverviewScroll = (NestedScrollView) bindings[1];
        this.talentOverviewImage = (ImageView) bindings[2];
        this.stateText = (TextView) bindings[3];
        this.retryButton = (View) bindings[4];
        this.progressBar = (ProgressBar) bindings[5];
        this.matchesRecyclerView = (RecyclerView) bindings[6];
        this.deleteButton = (TextView) bindings[7];
        this.refreshLayout.setTag(null);
        // These lambdas read viewModel at gesture time, so it has to be set before the user can
        // pull, retry or delete.
        refreshLayout.setOnRefreshListener(() -> viewModel.onRefresh());
        retryButton.setOnClickListener(v -> viewModel.onRetry());
        deleteButton.setOnClickListener(v -> viewModel.showDeleteDialog());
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

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentOverviewViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    /**
     * GONE is used rather than INVISIBLE, so hidden views take up no layout space.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Any state not listed, including null, falls back to the searching text. For example,
     * NO_INTERNET gives no_internet_available and null gives talent_overview_searching.
     */
    private static int stateText(@Nullable TalentOverviewState state) {
        if (state == TalentOverviewState.NO_MATCHES) return R.string.talent_overview_no_matches;
        if (state == TalentOverviewState.VACANCIES) return R.string.talent_overview_vacancies;
        if (state == TalentOverviewState.NO_INTERNET) return R.string.no_internet_available;
        return R.string.talent_overview_searching;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final TalentOverviewViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // The registration indices must stay within the local field count of 5 set in the
        // constructor.
        updateLiveDataRegistration(0, vm.state);
        updateLiveDataRegistration(1, vm.matches);
        updateLiveDataRegistration(2, vm.isLoading);
        updateLiveDataRegistration(3, vm.hasData);
        updateLiveDataRegistration(4, vm.isRefreshing);
        // A null isLoading value counts as not loading.
        final boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        stateText.setText(stateText(vm.state.getValue()));
        // Retry shows only when offline and idle. With NO_INTERNET and loading false it is
        // visible. Once a retry starts loading, it hides and the progress bar shows instead.
        show(retryButton, vm.state.getValue() == TalentOverviewState.NO_INTERNET && !loading);
        show(progressBar, loading);
        show(matchesRecyclerView, Boolean.TRUE.equals(vm.hasData.getValue()));
        // The matches value is passed on every pass exactly as it is, including null.
        TalentOverviewFragment.submitMatches(matchesRecyclerView, vm.matches.getValue());
        // The pull-to-refresh spinner shows while a refresh the user started is loading.
        refreshLayout.setRefreshing(loading && Boolean.TRUE.equals(vm.isRefreshing.getValue()));
    }
}

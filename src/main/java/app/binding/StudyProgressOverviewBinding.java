/*
 * Binds the study progress overview screen to its view model. The programme list goes to
 * StudyProgressOverviewFragment.submitItems, and the loading flags decide between the
 * pull-to-refresh spinner and the progress bar. The disclaimer and the placeholder follow their
 * own LiveData. Six LiveData are observed in slots 0 to 5, so a change to any of them rebinds
 * everything. The static helpers take plain views and a BaseViewModel; bindLoading is also called
 * by the detail and survey overview bindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressOverviewViewModel;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;

/**
 * Binding of study_progress_overview_fragment (58 = StudyProgressOverviewViewModel): the programme
 * cards, loading and pull-to-refresh, the disclaimer and the no internet / no data placeholder.
 */
public class StudyProgressOverviewBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The swipe refresh layout is the root, so it takes slot 0 without needing an entry here.
        sViewsWithIds.put(R.id.svStudyProgressOverview, 1);
        sViewsWithIds.put(R.id.pbStudyProgressOverview, 2);
        sViewsWithIds.put(R.id.placeholderText, 3);
        sViewsWithIds.put(R.id.rvStudyProgressOverview, 4);
        sViewsWithIds.put(R.id.disclaimerText, 5);
    }

    @NonNull public final SwipeRefreshLayout srlStudyProgressOverview;
    @NonNull public final NestedScrollView svStudyProgressOverview;
    @NonNull public final ProgressBar pbStudyProgressOverview;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerView rvStudyProgressOverview;
    @NonNull public final TextView disclaimerText;

    @Nullable
    protected StudyProgressOverviewViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Boolean> hasDisclaimer;
    private LiveData<BaseViewModel.EmptyState> displayState;

    private boolean dirty = true;

    public StudyProgressOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private StudyProgressOverviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 observer slots, 0 to 5, match the registrations in executeBindings.
        super(bindingComponent, root, 6);
        this.srlStudyProgressOverview = (SwipeRefreshLayout) bindings[0];
        this.svStudyProgressOverview = (NestedScrollView) bindings[1];
        this.pbStudyProgressOverview = (ProgressBar) bindings[2];
        this.placeholderText = (TextView) bindings[3];
        this.rvStudyProgressOverview = (RecyclerView) bindings[4];
        this.disclaimerText = (TextView) bindings[5];
        this.srlStudyProgressOverview.setTag(null);
        this.srlStudyProgressOverview.setOnRefreshListener(() -> {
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

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (StudyProgressOverviewViewModel) variable;
        // hasDisclaimer and getDisplayState are fetched once per view model here. studyProgrammes,
        // disclaimer and the loading flags are fields that executeBindings reads directly.
        this.hasDisclaimer = viewModel.hasDisclaimer();
        this.displayState = viewModel.getDisplayState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    /**
     * bindLoading reads isLoading and isRefreshing without observing them, so each caller must
     * register both itself to be redrawn when they change.
     */
    static void bindLoading(SwipeRefreshLayout swipeRefresh, View progressBar, BaseViewModel vm) {
        final boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        final boolean refreshing = Boolean.TRUE.equals(vm.isRefreshing.getValue());
        // Loading and refreshing together show the swipe spinner, and loading alone shows the
        // progress bar. With loading false, neither shows whatever refreshing holds, and a null
        // value counts as false.
        swipeRefresh.setRefreshing(loading && refreshing);
        progressBar.setVisibility(loading && !refreshing ? View.VISIBLE : View.GONE);
        // A view with an animation is drawn even when gone, so the spinning stops while hidden.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.clearAnimation();
        } else if (progressBar.getAnimation() == null) {
            progressBar.startAnimation(AnimationUtils.loadAnimation(progressBar.getContext(), R.anim.progress_bar_animation));
        }
    }

    static void bindPlaceholder(TextView placeholder, BaseViewModel.EmptyState state, int noInternet, int noData) {
        placeholder.setVisibility(state == null || state == BaseViewModel.EmptyState.DONT_SHOW ? View.GONE : View.VISIBLE);
        // The text is set even when the placeholder is hidden. NO_INTERNET picks noInternet, and
        // every other state, null included, picks noData.
        placeholder.setText(state == BaseViewModel.EmptyState.NO_INTERNET ? noInternet : noData);
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final StudyProgressOverviewViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.studyProgrammes);
        updateLiveDataRegistration(1, vm.isLoading);
        updateLiveDataRegistration(2, vm.isRefreshing);
        updateLiveDataRegistration(3, vm.disclaimer);
        updateLiveDataRegistration(4, hasDisclaimer);
        updateLiveDataRegistration(5, displayState);
        StudyProgressOverviewFragment.submitItems(rvStudyProgressOverview, vm.studyProgrammes.getValue());
        bindLoading(srlStudyProgressOverview, pbStudyProgressOverview, vm);
        disclaimerText.setText(vm.disclaimer.getValue());
        // The disclaimer text is always set, but the view shows only when hasDisclaimer holds
        // true; a null value hides it.
        disclaimerText.setVisibility(Boolean.TRUE.equals(hasDisclaimer.getValue()) ? View.VISIBLE : View.GONE);
        bindPlaceholder(placeholderText, displayState.getValue(), R.string.study_progress_placeholder_no_internet, R.string.study_progress_placeholder_no_data);
    }
}

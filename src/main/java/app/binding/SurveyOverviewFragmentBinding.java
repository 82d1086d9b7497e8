/*
 * Binds the survey overview screen to its view model. The survey list goes to
 * SurveyOverviewFragment.setSurveys, the loading flags drive the spinners through
 * StudyProgressOverviewBinding.bindLoading, and the placeholder follows the empty state and
 * message. Five LiveData are observed in slots 0 to 4, so a change to any of them rebinds the
 * whole screen. Pull-to-refresh is passed to the view model's onRefresh.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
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

import com.velsazo.mijnstucommapp.controller.screens.survey.overview.SurveyOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.survey.overview.SurveyOverviewViewModel;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;

/**
 * Binding of survey_overview_fragment (58 = SurveyOverviewViewModel): the open surveys, loading and
 * pull-to-refresh, and the no internet / no surveys placeholder.
 */
public class SurveyOverviewFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The swipe refresh layout is the root and fills slot 0, so the four mapped views take
        // slots 1 to 4 and mapBindings needs 5 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.placeholderText, 3);
        sViewsWithIds.put(R.id.surveyList, 4);
    }

    @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull public final NestedScrollView scrollView;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerView surveyList;

    @Nullable protected SurveyOverviewViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<BaseViewModel.EmptyState> emptyState;
    private LiveData<Integer> emptyMessage;

    private boolean dirty = true;

    public SurveyOverviewFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private SurveyOverviewFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 observer slots, 0 to 4, one for each registration in executeBindings.
        super(bindingComponent, root, 5);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.scrollView = (NestedScrollView) bindings[1];
        this.progressBar = (ProgressBar) bindings[2];
        this.placeholderText = (TextView) bindings[3];
        this.surveyList = (RecyclerView) bindings[4];
        this.swipeRefreshLayout.setTag(null);
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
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
        this.viewModel = (SurveyOverviewViewModel) variable;
        // emptyState and emptyMessage are fetched once here, whereas getSurveys is called again on
        // each rebind.
        this.emptyState = viewModel.emptyState();
        this.emptyMessage = viewModel.emptyMessage();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final SurveyOverviewViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // getSurveys is called here to register slot 0 and again below to read the list.
        updateLiveDataRegistration(0, vm.getSurveys());
        updateLiveDataRegistration(1, vm.isLoading);
        updateLiveDataRegistration(2, vm.isRefreshing);
        updateLiveDataRegistration(3, emptyState);
        updateLiveDataRegistration(4, emptyMessage);
        SurveyOverviewFragment.setSurveys(surveyList, vm.getSurveys().getValue());
        // bindLoading only reads isLoading and isRefreshing, which is why both are registered
        // above.
        StudyProgressOverviewBinding.bindLoading(swipeRefreshLayout, progressBar, vm);
        final BaseViewModel.EmptyState state = emptyState.getValue();
        // Any state except DONT_SHOW shows the placeholder, and a null state hides it.
        placeholderText.setVisibility(state == null || state == BaseViewModel.EmptyState.DONT_SHOW ? View.GONE : View.VISIBLE);
        // A null message keeps the previous text.
        if (emptyMessage.getValue() != null) placeholderText.setText(emptyMessage.getValue());
    }
}

/*
 * Binds the results overview to a ResultsOverviewViewModel. Each change in the search field goes
 * to search, pull-to-refresh goes to onRefresh, and setVariable caches the grouped results, empty
 * state and empty message. executeBindings observes those with isLoading and isRefreshing, pushes
 * the grouped results into the list through ResultsOverviewFragment.submitResults, hands loading
 * to the helper in StudyProgressOverviewBinding and sets the placeholder. The tab layout is only
 * looked up here; nothing in this binding reads or sets it.
 */
package app.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.results.overview.ResultsOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.results.overview.ResultsOverviewViewModel;
import com.velsazo.mijnstucommapp.models.results.Result;
import com.velsazo.rocwestbrabant.R;

import org.joda.time.DateTime;

import java.util.List;
import java.util.Map;

import app.base.BaseViewModel;

/**
 * Binding of results_overview_fragment (58 = ResultsOverviewViewModel): the search field, the
 * selected tab's results, loading and pull-to-refresh, and the placeholder with its message.
 */
public class ResultsOverviewBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow layout order; slot 0 is the root refresh layout.
        sViewsWithIds.put(R.id.tabLayout, 1);
        sViewsWithIds.put(R.id.searchField, 2);
        sViewsWithIds.put(R.id.pbResultsOverview, 3);
        sViewsWithIds.put(R.id.placeholderText, 4);
        sViewsWithIds.put(R.id.rvResultsOverview, 5);
    }

    @NonNull public final SwipeRefreshLayout srlResultsOverview;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final EditText searchField;
    @NonNull public final ProgressBar pbResultsOverview;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerView rvResultsOverview;

    @Nullable
    protected ResultsOverviewViewModel viewModel;
    // The view model makes a new LiveData on each read of these, so they are read once.
    private LiveData<Map<DateTime, List<Result>>> groupedResults;
    private LiveData<BaseViewModel.EmptyState> emptyState;
    private LiveData<Integer> emptyMessage;

    private boolean dirty = true;

    public ResultsOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ResultsOverviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five LiveData slots, matching registrations 0 to 4.
        super(bindingComponent, root, 5);
        this.srlResultsOverview = (SwipeRefreshLayout) bindings[0];
        this.tabLayout = (TabLayout) bindings[1];
        this.searchField = (EditText) bindings[2];
        this.pbResultsOverview = (ProgressBar) bindings[3];
        this.placeholderText = (TextView) bindings[4];
        this.rvResultsOverview = (RecyclerView) bindings[5];
        this.srlResultsOverview.setTag(null);
        this.srlResultsOverview.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onRefresh();
        });
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every text change, including ones made from code, and ignored until a
                // view model is set.
                if (viewModel != null) viewModel.search(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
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
        // A second call with another view model replaces all three cached LiveData, and the next
        // executeBindings moves each slot over to the new instance.
        this.viewModel = (ResultsOverviewViewModel) variable;
        this.groupedResults = viewModel.getGroupedResults();
        this.emptyState = viewModel.getEmptyState();
        this.emptyMessage = viewModel.getEmptyMessage();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any observed change marks the whole binding dirty, whichever slot fired.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared up front, so a pass with no view model ends the pending state.
        dirty = false;
        final ResultsOverviewViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, groupedResults);
        updateLiveDataRegistration(1, vm.isLoading);
        updateLiveDataRegistration(2, vm.isRefreshing);
        updateLiveDataRegistration(3, emptyState);
        updateLiveDataRegistration(4, emptyMessage);
        // The current map is passed as it is, null included before anything has been set.
        ResultsOverviewFragment.submitResults(rvResultsOverview, groupedResults.getValue());
        StudyProgressOverviewBinding.bindLoading(srlResultsOverview, pbResultsOverview, vm);
        final BaseViewModel.EmptyState state = emptyState.getValue();
        // Visible for every state except DONT_SHOW, and hidden while there is no value yet. For
        // example, NO_INTERNET shows the placeholder.
        placeholderText.setVisibility(state == null || state == BaseViewModel.EmptyState.DONT_SHOW ? View.GONE : View.VISIBLE);
        // The value is a string resource id; with no value, the placeholder keeps whatever text it
        // had.
        if (emptyMessage.getValue() != null) placeholderText.setText(emptyMessage.getValue());
    }
}

package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsFragment;
import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsViewModel;
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of timetable_settings_fragment (58 = TimetableSettingsViewModel): the day/week choice, the
 * subscription list (viewModel.subscriptions), the progress bar while loading and pull to refresh.
 */
public class TimetableSettingsBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dayButton, 1);
        sViewsWithIds.put(R.id.weekButton, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.recyclerView, 4);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final Button dayButton;
    @NonNull public final Button weekButton;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final RecyclerView recyclerView;

    @Nullable
    protected TimetableSettingsViewModel viewModel;
    private boolean dirty = true;

    public TimetableSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private TimetableSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.dayButton = (Button) bindings[1];
        this.weekButton = (Button) bindings[2];
        this.progressBar = (ProgressBar) bindings[3];
        this.recyclerView = (RecyclerView) bindings[4];
        this.swipeRefresh.setTag(null);
        swipeRefresh.setOnRefreshListener(() -> viewModel.onRefresh());
        dayButton.setOnClickListener(v -> viewModel.switchToDayView());
        weekButton.setOnClickListener(v -> viewModel.switchToWeekView());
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
        if (58 != variableId) {
            return false;
        }
        this.viewModel = (TimetableSettingsViewModel) variable;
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
        final TimetableSettingsViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.subscriptions);
        updateLiveDataRegistration(1, vm.isLoading);
        updateLiveDataRegistration(2, vm.calendarDisplayType);
        TimetableSettingsFragment.updateSubscriptions(recyclerView, vm.subscriptions.getValue());
        boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (!loading) {
            swipeRefresh.setRefreshing(false);
        }
        dayButton.setSelected(vm.calendarDisplayType.getValue() == CalendarDisplayType.DAY);
        weekButton.setSelected(vm.calendarDisplayType.getValue() == CalendarDisplayType.WEEK);
    }
}

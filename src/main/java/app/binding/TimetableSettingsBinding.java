/*
 * A hand-written data binding for the timetable settings screen. The constructor wires click and
 * refresh listeners that forward to the view model. setVariable stores the view model and fetches
 * two derived LiveData from it. executeBindings registers six LiveData sources and copies their
 * current values into the views. One dirty flag stands for all pending work: any change in a
 * registered source sets it and leads to a full rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsFragment;
import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsViewModel;
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;

/**
 * Binding of timetable_settings_fragment (58 = TimetableSettingsViewModel): the day/week choice, in
 * week view the switch that hides free days, the search button that adds a subscription (when the config has a
 * timetable search), the
 * subscription list (viewModel.subscriptions) or why it is empty, the progress bar while loading and
 * pull to refresh.
 */
public class TimetableSettingsBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Tells mapBindings which slot of the bindings array each view id fills (slots 1 to 7);
        // slot 0 holds the root, which the constructor reads as the SwipeRefreshLayout and which
        // has no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dayButton, 1);
        sViewsWithIds.put(R.id.weekButton, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.recyclerView, 4);
        sViewsWithIds.put(R.id.emptyText, 5);
        sViewsWithIds.put(R.id.hideFreeDaysSwitch, 6);
        sViewsWithIds.put(R.id.searchButton, 7);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final Button dayButton;
    @NonNull public final Button weekButton;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView emptyText;
    @NonNull public final SwitchCompat hideFreeDaysSwitch;
    @NonNull public final Button searchButton;

    @Nullable
    protected TimetableSettingsViewModel viewModel;
    private LiveData<BaseViewModel.EmptyState> listState;
    private LiveData<Boolean> hideFreeDaysVisible;
    /**
     * Starts true so the first executeBindings after construction writes every view.
     */
    private boolean dirty = true;

    public TimetableSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array: the root in slot 0 plus the seven ids mapped above,
        // so adding a view means changing both.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private TimetableSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of local field ids, matching the registration ids 0 to 5 used in
        // executeBindings.
        super(bindingComponent, root, 6);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.dayButton = (Button) bindings[1];
        this.weekButton = (Button) bindings[2];
        this.progressBar = (ProgressBar) bindings[3];
        this.recyclerView = (RecyclerView) bindings[4];
        this.emptyText = (TextView) bindings[5];
        this.hideFreeDaysSwitch = (SwitchCompat) bindings[6];
        this.searchButton = (Button) bindings[7];
        this.swipeRefresh.setTag(null);
        // Each listener reads viewModel when it fires, not now, so a tap or pull before
        // setVariable has run dereferences null.
        swipeRefresh.setOnRefreshListener(() -> viewModel.onRefresh());
        dayButton.setOnClickListener(v -> viewModel.switchToDayView());
        weekButton.setOnClickListener(v -> viewModel.switchToWeekView());
        // The switch has already toggled when onClick runs, so isChecked() is the value the user
        // just chose.
        hideFreeDaysSwitch.setOnClickListener(v -> viewModel.setHideScheduleFreeDays(hideFreeDaysSwitch.isChecked()));
        searchButton.setOnClickListener(v -> viewModel.openTimetableSearch());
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
        // Only BR.viewModel is accepted; returning false tells the caller this binding has no such
        // variable.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TimetableSettingsViewModel) variable;
        // The two derived LiveData are fetched once per view model and kept, so every pass
        // registers the same instances; the variable must not be null, since its getters are
        // called at once.
        listState = viewModel.getSubscriptionListState();
        hideFreeDaysVisible = viewModel.getHideFreeDaysSwitchVisibility();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any registered source marks the whole binding dirty, whatever localFieldId is; returning
        // true makes ViewDataBinding schedule a rebind, which reruns all of executeBindings.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the views are read, so a change arriving during this pass marks the
        // binding dirty again.
        dirty = false;
        final TimetableSettingsViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // The ids 0 to 5 must stay distinct and below the 6 passed to super; registering a
        // different LiveData under an id replaces the observer held for that id.
        updateLiveDataRegistration(0, vm.subscriptions);
        updateLiveDataRegistration(1, vm.isLoading);
        updateLiveDataRegistration(2, vm.calendarDisplayType);
        updateLiveDataRegistration(3, listState);
        updateLiveDataRegistration(4, hideFreeDaysVisible);
        updateLiveDataRegistration(5, vm.hideScheduleFreeDays);
        // Boolean.TRUE.equals treats null (no value yet) as false, so the switch stays hidden and
        // unchecked until the source holds true.
        hideFreeDaysSwitch.setVisibility(Boolean.TRUE.equals(hideFreeDaysVisible.getValue()) ? View.VISIBLE : View.GONE);
        hideFreeDaysSwitch.setChecked(Boolean.TRUE.equals(vm.hideScheduleFreeDays.getValue()));
        searchButton.setVisibility(vm.shouldShowSearchIcon() ? View.VISIBLE : View.GONE);
        // NO_DATA shows the "no subscriptions" text, NO_INTERNET the offline text, and any other
        // state hides the text.
        TimetableSubscriptionDetailBinding.showEmptyState(emptyText, listState.getValue(), R.string.timetable_card_no_subscriptions_text);
        TimetableSettingsFragment.updateSubscriptions(recyclerView, vm.subscriptions.getValue());
        boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The spinner is only switched off here; a pull switches it on by itself, and it stays on
        // until isLoading holds false.
        if (!loading) {
            swipeRefresh.setRefreshing(false);
        }
        // A null display type selects neither button.
        dayButton.setSelected(vm.calendarDisplayType.getValue() == CalendarDisplayType.DAY);
        weekButton.setSelected(vm.calendarDisplayType.getValue() == CalendarDisplayType.WEEK);
    }
}

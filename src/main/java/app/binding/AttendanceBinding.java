/*
 * Binds the attendance screen's views to an AttendanceViewModel. The constructor finds the views
 * through the id table and hooks pull-to-refresh to the model. setVariable stores the model and
 * caches some of its LiveData. executeBindings then registers all sixteen observed LiveData and
 * copies their current values into the views. Nothing is shown until a view model is set, because
 * executeBindings returns early while viewModel is null. Every change to any observed value marks
 * the whole binding dirty, and the next pass rebinds every view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.attendance.AttendanceFragment;
import com.velsazo.mijnstucommapp.controller.screens.attendance.AttendanceViewModel;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;
import app.util.NumberFormatter;

/**
 * Binding of attendance_fragment (58 = AttendanceViewModel): attended and provided hours, the
 * percentages, the recent absences, the disclaimer, the empty state, loading and pull to refresh
 * (forced).
 */
public class AttendanceBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its index in the bindings array, and these indexes must match the
        // casts in the private constructor. Index 0 is not in the table; it holds the root, which
        // becomes swipeRefresh.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressBar, 1);
        sViewsWithIds.put(R.id.placeholderText, 2);
        sViewsWithIds.put(R.id.statsBlock, 3);
        sViewsWithIds.put(R.id.hoursText, 4);
        sViewsWithIds.put(R.id.attendedText, 5);
        sViewsWithIds.put(R.id.minimumText, 6);
        sViewsWithIds.put(R.id.authorizedText, 7);
        sViewsWithIds.put(R.id.unauthorizedText, 8);
        sViewsWithIds.put(R.id.unknownText, 9);
        sViewsWithIds.put(R.id.explanationText, 10);
        sViewsWithIds.put(R.id.absencesCard, 11);
        sViewsWithIds.put(R.id.absencesList, 12);
        sViewsWithIds.put(R.id.disclaimerText, 13);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView placeholderText;
    @NonNull public final LinearLayout statsBlock;
    @NonNull public final TextView hoursText;
    @NonNull public final TextView attendedText;
    @NonNull public final TextView minimumText;
    @NonNull public final TextView authorizedText;
    @NonNull public final TextView unauthorizedText;
    @NonNull public final TextView unknownText;
    @NonNull public final TextView explanationText;
    @NonNull public final LinearLayout absencesCard;
    @NonNull public final LinearLayout absencesList;
    @NonNull public final TextView disclaimerText;

    @Nullable
    protected AttendanceViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<String> attendedPercentageText;
    private LiveData<Boolean> minimumVisible;
    private LiveData<Boolean> recentAbsencesVisible;
    private LiveData<Boolean> disclaimerVisible;
    private LiveData<BaseViewModel.EmptyState> emptyState;
    private LiveData<String> summary;
    private boolean dirty = true;

    public AttendanceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the size of the bindings array: slot 0 for the root plus indexes 1 to 13 from the
        // table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private AttendanceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 16 is the number of observed-field slots, matching slots 0 to 15 used in
        // executeBindings.
        super(bindingComponent, root, 16);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.progressBar = (ProgressBar) bindings[1];
        this.placeholderText = (TextView) bindings[2];
        this.statsBlock = (LinearLayout) bindings[3];
        this.hoursText = (TextView) bindings[4];
        this.attendedText = (TextView) bindings[5];
        this.minimumText = (TextView) bindings[6];
        this.authorizedText = (TextView) bindings[7];
        this.unauthorizedText = (TextView) bindings[8];
        this.unknownText = (TextView) bindings[9];
        this.explanationText = (TextView) bindings[10];
        this.absencesCard = (LinearLayout) bindings[11];
        this.absencesList = (LinearLayout) bindings[12];
        this.disclaimerText = (TextView) bindings[13];
        // Clears the root's layout tag before setRootTag stores this binding on the root.
        this.swipeRefresh.setTag(null);
        // The lambda reads the viewModel field when a refresh fires, so it always reaches the
        // model set most recently.
        swipeRefresh.setOnRefreshListener(() -> viewModel.onForceRefresh());
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // A single flag covers every view, so any invalidation redoes all the bindings.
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
        // Any other variable id returns false, which tells the caller this binding does not use
        // that variable.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (AttendanceViewModel) variable;
        // The attended label is read from resources here and passed to the model. Setting a new
        // model replaces all six cached LiveData, and the next pass registers them in their slots.
        attendedPercentageText = viewModel.getAttendancePercentageText(getRoot().getContext().getString(R.string.attendance_attended));
        minimumVisible = viewModel.getMinimumPercentageVisible();
        recentAbsencesVisible = viewModel.getRecentAbsencesInfoVisible();
        disclaimerVisible = viewModel.getDisclaimerVisible();
        emptyState = viewModel.getEmptyState();
        summary = viewModel.getAttendanceSummary();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change in a registered LiveData marks everything dirty; returning true asks the
        // library to rebind.
        dirty = true;
        return true;
    }

    /** "label: 12,5 %" */
    private static void showPercentage(TextView view, int label, Double percentage) {
        view.setText(view.getContext().getString(label) + ": " + NumberFormatter.formatNumber(percentage, 1) + " %");
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared first, so a change that arrives during this pass sets it again and
        // causes another pass.
        dirty = false;
        final AttendanceViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Each call binds one LiveData to a fixed slot and replaces the earlier registration in
        // that slot, so slot numbers must stay unique and below 16.
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, vm.getAttendedHours());
        updateLiveDataRegistration(3, vm.getProvidedHours());
        updateLiveDataRegistration(4, attendedPercentageText);
        updateLiveDataRegistration(5, vm.getMinimumPercentage());
        updateLiveDataRegistration(6, minimumVisible);
        updateLiveDataRegistration(7, vm.getAuthorizedPercentage());
        updateLiveDataRegistration(8, vm.getUnauthorizedPercentage());
        updateLiveDataRegistration(9, vm.getUnknownPercentage());
        updateLiveDataRegistration(10, vm.getAttendanceCourses());
        updateLiveDataRegistration(11, recentAbsencesVisible);
        updateLiveDataRegistration(12, vm.getAttendanceDisclaimer());
        updateLiveDataRegistration(13, disclaimerVisible);
        updateLiveDataRegistration(14, emptyState);
        updateLiveDataRegistration(15, summary);
        StudyProgressOverviewBinding.bindLoading(swipeRefresh, progressBar, vm);
        // The state is read after registration. A null state, before any value is set, hides the
        // stats block two lines below.
        BaseViewModel.EmptyState state = emptyState.getValue();
        boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        // While isLoading is true, null is passed in place of the state. A null or missing loading
        // value counts as not loading.
        StudyProgressOverviewBinding.bindPlaceholder(placeholderText, loading ? null : state, R.string.no_internet_available, R.string.attendance_placeholder_no_data);
        // The stats block is visible only when the state is DONT_SHOW, so it and the placeholder
        // are not both meant to be shown.
        statsBlock.setVisibility(state == BaseViewModel.EmptyState.DONT_SHOW ? View.VISIBLE : View.GONE);
        statsBlock.setContentDescription(summary.getValue());
        hoursText.setText(hoursText.getContext().getString(R.string.attendance_hours, vm.getAttendedHours().getValue(), vm.getProvidedHours().getValue()));
        attendedText.setText(attendedPercentageText.getValue());
        // minimumText is given its text below even while it is hidden, so it is already correct
        // when minimumVisible turns true.
        minimumText.setVisibility(Boolean.TRUE.equals(minimumVisible.getValue()) ? View.VISIBLE : View.GONE);
        showPercentage(minimumText, R.string.attendance_minimum_attendance, vm.getMinimumPercentage().getValue());
        showPercentage(authorizedText, R.string.attendance_authorized, vm.getAuthorizedPercentage().getValue());
        showPercentage(unauthorizedText, R.string.attendance_unauthorized, vm.getUnauthorizedPercentage().getValue());
        showPercentage(unknownText, R.string.attendance_unknown, vm.getUnknownPercentage().getValue());
        explanationText.setVisibility(vm.isDataExplanationEnabled() ? View.VISIBLE : View.GONE);
        absencesCard.setVisibility(Boolean.TRUE.equals(recentAbsencesVisible.getValue()) ? View.VISIBLE : View.GONE);
        // The absence rows are rebuilt on every pass, whether or not absencesCard is visible.
        AttendanceFragment.showAbsences(absencesList, vm.getAttendanceCourses().getValue(), vm);
        disclaimerText.setText(vm.getAttendanceDisclaimer().getValue());
        disclaimerText.setVisibility(Boolean.TRUE.equals(disclaimerVisible.getValue()) ? View.VISIBLE : View.GONE);
    }
}

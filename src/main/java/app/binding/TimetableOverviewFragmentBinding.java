/*
 * Connects the timetable overview layout to its view model. The constructor maps thirteen views
 * with ids plus the root and sends refresh, header toggle, calendar type, settings and return
 * clicks to the view model. setVariable stores the view model, fetches three LiveData objects from
 * its observe methods and requests a rebind. executeBindings registers these and the view model's
 * isLoading as fields 0 to 3. It then sets the title, the subtitle and the return text, and ties
 * the progress bar and the refresh indicator to the loading state. The listeners read the
 * viewModel field when they fire, so it must be set before the user interacts.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velsazo.mijnstucommapp.controller.screens.timetable_new.HeaderScrollView;
import com.velsazo.mijnstucommapp.controller.screens.timetable_new.HeaderToggleView;
import com.velsazo.mijnstucommapp.controller.screens.timetable_new.TimetableOverviewViewModel;
import com.velsazo.rocwestbrabant.R;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Binding of timetable_overview_fragment (58 = TimetableOverviewViewModel): title and subtitle of the
 * selected day or week, the day/week switch, the settings button, the month calendar toggle, the
 * return button, the progress bar while loading and pull to refresh.
 */
public class TimetableOverviewFragmentBinding extends ViewDataBinding {

    /**
     * Maps view ids to array slots; slot 0 is the root, so the mapped slots start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.elTimetableHeader, 1);
        sViewsWithIds.put(R.id.vpTimetableOverview, 2);
        sViewsWithIds.put(R.id.nsvTimetableOverview, 3);
        sViewsWithIds.put(R.id.vTransparentHeader, 4);
        sViewsWithIds.put(R.id.ivTimetableHeaderToggle, 5);
        sViewsWithIds.put(R.id.titleText, 6);
        sViewsWithIds.put(R.id.calendarTypeButton, 7);
        sViewsWithIds.put(R.id.settingsButton, 8);
        sViewsWithIds.put(R.id.subtitleText, 9);
        sViewsWithIds.put(R.id.rvTimetableOverview, 10);
        sViewsWithIds.put(R.id.pbTimetableOverviewFragment, 11);
        sViewsWithIds.put(R.id.cvTimetableReturnButton, 12);
        sViewsWithIds.put(R.id.returnText, 13);
    }

    @NonNull public final SwipeRefreshLayout srlTimetableOverview;
    @NonNull public final ExpandableLayout elTimetableHeader;
    @NonNull public final ViewPager vpTimetableOverview;
    @NonNull public final HeaderScrollView nsvTimetableOverview;
    @NonNull public final View vTransparentHeader;
    @NonNull public final HeaderToggleView ivTimetableHeaderToggle;
    @NonNull public final TextView titleText;
    @NonNull public final Button calendarTypeButton;
    @NonNull public final Button settingsButton;
    @NonNull public final TextView subtitleText;
    @NonNull public final RecyclerView rvTimetableOverview;
    @NonNull public final ProgressBar pbTimetableOverviewFragment;
    @NonNull public final CardView cvTimetableReturnButton;
    @NonNull public final TextView returnText;

    @Nullable
    protected TimetableOverviewViewModel viewModel;
    private LiveData<String> title;
    private LiveData<String> subtitle;
    private LiveData<Integer> returnButtonText;
    /**
     * Starts true so that a pass is pending before the first one runs.
     */
    private boolean dirty = true;

    public TimetableOverviewFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: the root plus thirteen views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private TimetableOverviewFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields: the three LiveData fetched in setVariable plus isLoading.
        super(bindingComponent, root, 4);
        // Slot 0 is the root, so the swipe layout is the root view of this layout.
        this.srlTimetableOverview = (SwipeRefreshLayout) bindings[0];
        this.elTimetableHeader = (ExpandableLayout) bindings[1];
        this.vpTimetableOverview = (ViewPager) bindings[2];
        this.nsvTimetableOverview = (HeaderScrollView) bindings[3];
        this.vTransparentHeader = (View) bindings[4];
        this.ivTimetableHeaderToggle = (HeaderToggleView) bindings[5];
        this.titleText = (TextView) bindings[6];
        this.calendarTypeButton = (Button) bindings[7];
        this.settingsButton = (Button) bindings[8];
        this.subtitleText = (TextView) bindings[9];
        this.rvTimetableOverview = (RecyclerView) bindings[10];
        this.pbTimetableOverviewFragment = (ProgressBar) bindings[11];
        this.cvTimetableReturnButton = (CardView) bindings[12];
        this.returnText = (TextView) bindings[13];
        this.srlTimetableOverview.setTag(null);
        // A pull gesture asks the view model to refresh; the indicator is turned off again in
        // executeBindings once loading ends.
        srlTimetableOverview.setOnRefreshListener(() -> viewModel.onRefresh());
        ivTimetableHeaderToggle.setOnClickListener(v -> viewModel.toggleGoBackVisible());
        calendarTypeButton.setOnClickListener(v -> viewModel.toggleCalendarType());
        settingsButton.setOnClickListener(v -> viewModel.openSettings());
        // The return card sends the view model back to today.
        cvTimetableReturnButton.setOnClickListener(v -> viewModel.resetToToday());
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
        // Any other id returns false, so the caller knows that this layout has no such variable.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TimetableOverviewViewModel) variable;
        title = viewModel.observeTitle();
        subtitle = viewModel.observeSubtitle();
        returnButtonText = viewModel.observeReturnButtonText();
        // Forces a pass so that the new LiveData objects are registered and read.
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change of any registered LiveData marks the binding dirty, and returning true requests
        // a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a change that arrives during the pass schedules another one.
        dirty = false;
        final TimetableOverviewViewModel vm = viewModel;
        // Without a view model nothing is registered, and the views keep their content.
        if (vm == null) {
            return;
        }
        // Registering at an index replaces the LiveData held there, so objects from an earlier
        // view model stop being observed.
        updateLiveDataRegistration(0, title);
        updateLiveDataRegistration(1, subtitle);
        updateLiveDataRegistration(2, returnButtonText);
        // isLoading is read from the view model on each pass rather than being held from
        // setVariable.
        updateLiveDataRegistration(3, vm.isLoading);
        titleText.setText(title.getValue());
        subtitleText.setText(subtitle.getValue());
        // The value is passed to the setText overload that takes a string resource id; a null
        // value keeps the current text.
        if (returnButtonText.getValue() != null) {
            returnText.setText(returnButtonText.getValue());
        }
        // Null counts as not loading.
        boolean loading = Boolean.TRUE.equals(vm.isLoading.getValue());
        pbTimetableOverviewFragment.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The refresh indicator is only ever switched off here and never on. The swipe layout
        // shows the indicator itself when pulled, and it stays until loading reports false.
        if (!loading) {
            srlTimetableOverview.setRefreshing(false);
        }
    }
}

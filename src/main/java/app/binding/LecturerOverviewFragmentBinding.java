/*
 * Binds the lecturer overview screen to a LecturerOverviewViewModel. setVariable stores the model
 * and reads its four LiveData once into fields. It then rebuilds the tabs from getActiveTabIds,
 * routes tab selection to setSelectedTab and requests a rebind. executeBindings registers those
 * LiveData, together with isLoading and isRefreshing, under local ids 0 to 5, so a change in any
 * of them marks the binding dirty through onFieldChange and leads to another pass. Each pass sets
 * the title, the tab visibility, the loading state, the list sections and the placeholder.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview.LecturerOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview.LecturerOverviewViewModel;
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.mijnstucommapp.views.RecyclerViewWithTransparentHeader;
import com.velsazo.rocwestbrabant.R;

import java.util.List;
import java.util.Map;

import listener.TabSelectionListener;

/**
 * Binding of lecturer_overview_fragment (58 = LecturerOverviewViewModel): the title, the search
 * field, the INFO and ABSENT tabs, the grouped staff list with its placeholder, loading and pull to
 * refresh.
 */
public class LecturerOverviewFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root SwipeRefreshLayout, so the mapped views run from 1 to 6.
        sViewsWithIds.put(R.id.titleText, 1);
        sViewsWithIds.put(R.id.searchField, 2);
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.placeholderText, 5);
        sViewsWithIds.put(R.id.lecturerList, 6);
    }

    @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull public final TextView titleText;
    @NonNull public final EditText searchField;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerViewWithTransparentHeader lecturerList;

    @Nullable
    protected LecturerOverviewViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Map<Character, List<StaffMember>>> groupedMembers;
    private LiveData<Integer> placeholder;
    private LiveData<Boolean> emptyState;
    private LiveData<Boolean> showTabs;
    private boolean dirty = true;

    public LecturerOverviewFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root and six mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private LecturerOverviewFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 local fields, one for each LiveData registered in executeBindings under ids 0 to 5.
        super(bindingComponent, root, 6);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.titleText = (TextView) bindings[1];
        this.searchField = (EditText) bindings[2];
        this.tabLayout = (TabLayout) bindings[3];
        this.progressBar = (ProgressBar) bindings[4];
        this.placeholderText = (TextView) bindings[5];
        this.lecturerList = (RecyclerViewWithTransparentHeader) bindings[6];
        // Clears the root's tag before setRootTag stores this binding on it.
        this.swipeRefreshLayout.setTag(null);
        swipeRefreshLayout.setOnRefreshListener(() -> viewModel.onRefresh());
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including one made by setText, passes the whole current text
                // to the view model's search.
                viewModel.search(s);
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
        this.viewModel = (LecturerOverviewViewModel) variable;
        // Setting a new model replaces all four fields, and the next executeBindings moves ids 2
        // to 5 to the new objects.
        groupedMembers = viewModel.getGroupedMembers();
        placeholder = viewModel.getPlaceholder();
        emptyState = viewModel.isEmptyState();
        showTabs = viewModel.shouldShowTabsState();
        // Tabs are rebuilt from scratch each time a model is set, so setting one twice leaves no
        // duplicate tabs. Each tab's text is a string resource id from getActiveTabIds.
        tabLayout.removeAllTabs();
        for (int tabId : viewModel.getActiveTabIds()) {
            tabLayout.addTab(tabLayout.newTab().setText(tabId));
        }
        // Old listeners are dropped first, so only one TabSelectionListener is attached, and it
        // forwards to the current model.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(viewModel::setSelectedTab));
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
        final LecturerOverviewViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Each id stays tied to one LiveData. Registering a different object on the same id
        // replaces the old observer, and observing takes effect once a lifecycle owner is set on
        // the binding.
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, groupedMembers);
        updateLiveDataRegistration(3, placeholder);
        updateLiveDataRegistration(4, emptyState);
        updateLiveDataRegistration(5, showTabs);
        titleText.setText(vm.getTitle());
        // The tabs show only when isTabsEnabled() is true and showTabs currently holds TRUE; a
        // null value hides them.
        tabLayout.setVisibility(vm.isTabsEnabled() && Boolean.TRUE.equals(showTabs.getValue()) ? View.VISIBLE : View.GONE);
        // The loading views are set by a static helper of StudyProgressOverviewBinding, which is
        // given the refresh layout, the progress bar and the model.
        StudyProgressOverviewBinding.bindLoading(swipeRefreshLayout, progressBar, vm);
        // Passes the list's current value, which is null until the LiveData holds one.
        LecturerOverviewFragment.setSections(lecturerList, groupedMembers.getValue());
        Integer text = placeholder.getValue();
        // Example: emptyState TRUE, isLoading FALSE and a placeholder set shows it. The same case
        // with isLoading TRUE, or with a null placeholder, hides it, so the empty message stays
        // hidden while loading.
        boolean showPlaceholder = Boolean.TRUE.equals(emptyState.getValue()) && !Boolean.TRUE.equals(vm.isLoading.getValue()) && text != null;
        placeholderText.setVisibility(showPlaceholder ? View.VISIBLE : View.GONE);
        if (showPlaceholder) {
            // text is a string resource id, so setText(int) looks up the string.
            placeholderText.setText(text);
        }
    }
}

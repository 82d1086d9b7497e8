/*
 * Binds the room availability overview to a RoomAvailabilityOverviewViewModel. Typing goes to
 * onSearchTextChanged, a pull calls refresh and stops the spinner at once, and setVariable caches
 * the empty state and screen state. executeBindings registers six LiveData, including the rooms
 * and empty message it requests from the view model on each pass. It sends the rooms to
 * RoomAvailabilityOverviewFragment.updateRooms, hands loading to the helper in
 * StudyProgressOverviewBinding, and sets the placeholder's visibility and text. A no-internet
 * screen state takes priority over the empty state and message.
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

import com.velsazo.mijnstucommapp.controller.screens.room_availability.main.RoomAvailabilityOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.room_availability.main.RoomAvailabilityOverviewViewModel;
import com.velsazo.mijnstucommapp.models.roomavailability.RoomNameAndId;
import com.velsazo.mijnstucommapp.views.RecyclerViewWithTransparentHeader;
import com.velsazo.rocwestbrabant.R;

import java.util.Collections;
import java.util.List;

import app.base.BaseViewModel;

/**
 * Binding of room_availability_overview_fragment (58 = RoomAvailabilityOverviewViewModel): the search
 * field, the rooms found, loading, and the placeholder (no internet, or the view model's message).
 */
public class RoomAvailabilityOverviewFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.searchField, 1);
        sViewsWithIds.put(R.id.pbRoomAvailabilityOverview, 2);
        sViewsWithIds.put(R.id.placeholderText, 3);
        sViewsWithIds.put(R.id.rvRoomAvailabilityOverview, 4);
    }

    @NonNull public final SwipeRefreshLayout srlRoomAvailabilityOverview;
    @NonNull public final EditText searchField;
    @NonNull public final ProgressBar pbRoomAvailabilityOverview;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerViewWithTransparentHeader rvRoomAvailabilityOverview;

    @Nullable
    protected RoomAvailabilityOverviewViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Boolean> emptyState;
    private LiveData<BaseViewModel.EmptyState> screenState;

    private boolean dirty = true;

    public RoomAvailabilityOverviewFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private RoomAvailabilityOverviewFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six LiveData slots, registered 0 to 5 in executeBindings.
        super(bindingComponent, root, 6);
        this.srlRoomAvailabilityOverview = (SwipeRefreshLayout) bindings[0];
        this.searchField = (EditText) bindings[1];
        this.pbRoomAvailabilityOverview = (ProgressBar) bindings[2];
        this.placeholderText = (TextView) bindings[3];
        this.rvRoomAvailabilityOverview = (RecyclerViewWithTransparentHeader) bindings[4];
        this.srlRoomAvailabilityOverview.setTag(null);
        // A pull brings the list back to its top; there is nothing to reload without a new search.
        this.srlRoomAvailabilityOverview.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.refresh();
            // Turned off straight away instead of waiting on any loading value.
            srlRoomAvailabilityOverview.setRefreshing(false);
        });
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change, typed or set from code, is forwarded; nothing is sent before a view
                // model is bound.
                if (viewModel != null) viewModel.onSearchTextChanged(s);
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
        // Only the two state LiveData are cached here; the rooms and the empty message are fetched
        // from the view model in each binding pass.
        this.viewModel = (RoomAvailabilityOverviewViewModel) variable;
        this.emptyState = viewModel.getEmptyState();
        this.screenState = viewModel.getScreenState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the six observed values dirties the whole binding.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the null check, so a pass with no view model still ends the pending
        // state.
        dirty = false;
        final RoomAvailabilityOverviewViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // getRooms is called here and again below to read its value.
        updateLiveDataRegistration(0, vm.getRooms());
        updateLiveDataRegistration(1, vm.isLoading);
        updateLiveDataRegistration(2, vm.isRefreshing);
        updateLiveDataRegistration(3, vm.getEmptyMessageRes());
        updateLiveDataRegistration(4, emptyState);
        updateLiveDataRegistration(5, screenState);
        final List<RoomNameAndId> rooms = vm.getRooms().getValue();
        // No rooms yet is sent as an empty list, so updateRooms never receives null.
        RoomAvailabilityOverviewFragment.updateRooms(rvRoomAvailabilityOverview, rooms == null ? Collections.emptyList() : rooms);
        StudyProgressOverviewBinding.bindLoading(srlRoomAvailabilityOverview, pbRoomAvailabilityOverview, vm);
        // Only NO_INTERNET counts as offline; null or any other state does not.
        final boolean offline = screenState.getValue() == BaseViewModel.EmptyState.NO_INTERNET;
        // Shown when offline or when emptyState is TRUE. For example, screen state NO_INTERNET
        // with emptyState FALSE still shows it.
        placeholderText.setVisibility(offline || Boolean.TRUE.equals(emptyState.getValue()) ? View.VISIBLE : View.GONE);
        // Offline uses the fixed no-internet string; otherwise the view model's message id is
        // used, and if it has no value the previous text stays.
        final Integer message = offline ? Integer.valueOf(R.string.room_availability_no_internet) : vm.getEmptyMessageRes().getValue();
        if (message != null) placeholderText.setText(message);
    }
}

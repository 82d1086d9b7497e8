/*
 * Binds the room availability detail screen. The room's name and status colour come from the
 * locationDetails variable set through setLocationDetails. The detail rows, emptiness and loading
 * come from LiveData of a RoomAvailabilityDetailViewModel set through setVariable. executeBindings
 * registers four LiveData, writes the name, the colour from getAvailabilityColor and the
 * placeholder, and pushes the items into the list's existing adapter. Both setters mark the
 * binding dirty, and binding is skipped while there is no view model, even when locationDetails is
 * already set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.room_availability.detail.RoomAvailabilityDetailViewModel;
import com.velsazo.mijnstucommapp.models.roomavailability.LocationDetails;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.DetailItem;
import app.base.GenericDetailAdapter;

/**
 * Binding of room_availability_detail_fragment (58 = RoomAvailabilityDetailViewModel, variable
 * locationDetails): the room's name on its status colour, its detail rows, loading and pull-to-refresh.
 */
public class RoomAvailabilityDetailFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nameText, 1);
        sViewsWithIds.put(R.id.pbRoomAvailabilityDetail, 2);
        sViewsWithIds.put(R.id.placeholderText, 3);
        sViewsWithIds.put(R.id.rvRoomAvailabilityDetail, 4);
    }

    @NonNull public final SwipeRefreshLayout srlRoomAvailabilityDetail;
    @NonNull public final TextView nameText;
    @NonNull public final ProgressBar pbRoomAvailabilityDetail;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerView rvRoomAvailabilityDetail;

    @Nullable
    protected RoomAvailabilityDetailViewModel viewModel;
    @Nullable
    protected LocationDetails locationDetails;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<List<DetailItem>> detailItems;
    private LiveData<Boolean> locationEmpty;

    private boolean dirty = true;

    public RoomAvailabilityDetailFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private RoomAvailabilityDetailFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four LiveData slots, registered 0 to 3 below.
        super(bindingComponent, root, 4);
        this.srlRoomAvailabilityDetail = (SwipeRefreshLayout) bindings[0];
        this.nameText = (TextView) bindings[1];
        this.pbRoomAvailabilityDetail = (ProgressBar) bindings[2];
        this.placeholderText = (TextView) bindings[3];
        this.rvRoomAvailabilityDetail = (RecyclerView) bindings[4];
        this.srlRoomAvailabilityDetail.setTag(null);
        this.srlRoomAvailabilityDetail.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onRefresh();
        });
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public LocationDetails getLocationDetails() {
        return locationDetails;
    }

    /**
     * Not observed: a change inside the same LocationDetails object reaches the screen only when
     * this setter or another invalidation runs again.
     */
    public void setLocationDetails(@Nullable LocationDetails locationDetails) {
        this.locationDetails = locationDetails;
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
        // locationDetails does not pass through here; this method accepts only the view model.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (RoomAvailabilityDetailViewModel) variable;
        this.detailItems = viewModel.getDetailItems();
        this.locationEmpty = viewModel.isLocationEmpty();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the four observed values dirties the whole binding.
        dirty = true;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        // Cleared before the null check, so a pass without a view model still ends the pending
        // state.
        dirty = false;
        final RoomAvailabilityDetailViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, detailItems);
        updateLiveDataRegistration(3, locationEmpty);
        StudyProgressOverviewBinding.bindLoading(srlRoomAvailabilityDetail, pbRoomAvailabilityDetail, vm);
        // With no details, the name is empty.
        nameText.setText(locationDetails == null ? null : locationDetails.getName());
        // getAvailabilityColor receives the details even when they are null.
        nameText.setBackgroundColor(vm.getAvailabilityColor(locationDetails));
        // Only an explicit TRUE shows the placeholder; null hides it.
        placeholderText.setVisibility(Boolean.TRUE.equals(locationEmpty.getValue()) ? View.VISIBLE : View.GONE);
        // Items reach the adapter only if one is attached and a list has arrived. The adapter must
        // be a GenericDetailAdapter of DetailItem for the cast to hold. Until both conditions are
        // met, the list keeps its current rows.
        if (rvRoomAvailabilityDetail.getAdapter() != null && detailItems.getValue() != null) {
            ((GenericDetailAdapter<DetailItem>) rvRoomAvailabilityDetail.getAdapter()).setItems(detailItems.getValue());
        }
    }
}

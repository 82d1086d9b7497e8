/*
 * Connects the timetable event detail layout to its view model. setVariable stores the view model
 * and fetches four LiveData objects, and executeBindings registers these together with the view
 * model's timetableEvent as fields 0 to 4. Each pass sets the title from the event, hands the
 * detail items and lecturers to static helpers on the fragment, and shows or hides the lecturers
 * card and the conference button. The conference button's click is sent to the view model that is
 * set at the time of the click.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.timetable.detail.TimetableDetailFragment;
import com.velsazo.mijnstucommapp.controller.screens.timetable.detail.TimetableDetailViewModel;
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.DetailItem;

/**
 * Binding of timetable_detail_fragment (58 = TimetableDetailViewModel): the event's name, its
 * detail rows, the lecturers card and the online lesson button.
 */
public class TimetableDetailBinding extends ViewDataBinding {

    /**
     * Maps view ids to array slots; slot 0 is the root, so the mapped slots start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleText, 1);
        sViewsWithIds.put(R.id.detailRows, 2);
        sViewsWithIds.put(R.id.lecturersCard, 3);
        sViewsWithIds.put(R.id.lecturerList, 4);
        sViewsWithIds.put(R.id.conferenceButton, 5);
    }

    @NonNull public final TextView titleText;
    @NonNull public final LinearLayout detailRows;
    @NonNull public final LinearLayout lecturersCard;
    @NonNull public final RecyclerView lecturerList;
    @NonNull public final Button conferenceButton;

    @Nullable
    protected TimetableDetailViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<List<DetailItem>> detailItems;
    private LiveData<List<StaffMember>> lecturers;
    private LiveData<Boolean> showLecturers;
    private LiveData<Boolean> hasConferenceUrl;
    /**
     * Starts true so that a pass is pending before the first one runs.
     */
    private boolean dirty = true;

    public TimetableDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus five views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private TimetableDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local fields: the event LiveData plus the four fetched in setVariable.
        super(bindingComponent, root, 5);
        this.titleText = (TextView) bindings[1];
        this.detailRows = (LinearLayout) bindings[2];
        this.lecturersCard = (LinearLayout) bindings[3];
        this.lecturerList = (RecyclerView) bindings[4];
        this.conferenceButton = (Button) bindings[5];
        ((View) bindings[0]).setTag(null);
        // The view model is read when the button is clicked, so it must be set by then.
        conferenceButton.setOnClickListener(v -> viewModel.onConferenceButtonClicked());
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
        this.viewModel = (TimetableDetailViewModel) variable;
        detailItems = viewModel.getDetailItems();
        lecturers = viewModel.getLecturers();
        showLecturers = viewModel.getShowLecturers();
        hasConferenceUrl = viewModel.getHasConferenceUrl();
        // Forces a pass so that the fetched LiveData objects are registered and read.
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the five registered LiveData marks the binding dirty, and returning
        // true requests a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a change that arrives during this pass schedules another one.
        dirty = false;
        final TimetableDetailViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // timetableEvent is read from the view model on each pass, while the other four objects
        // are the ones held since setVariable.
        updateLiveDataRegistration(0, vm.timetableEvent);
        updateLiveDataRegistration(1, detailItems);
        updateLiveDataRegistration(2, lecturers);
        updateLiveDataRegistration(3, showLecturers);
        updateLiveDataRegistration(4, hasConferenceUrl);
        TimetableEvent event = vm.timetableEvent.getValue();
        // Without an event the text is set to null, which clears the title.
        titleText.setText(event == null ? null : event.getNameLong());
        // The helpers are called on every pass with the current values, and those values may be
        // null.
        TimetableDetailFragment.showDetailItems(detailRows, detailItems.getValue());
        TimetableDetailFragment.showLecturers(lecturerList, lecturers.getValue());
        // Null counts as false, so the card stays hidden unless the value is true.
        lecturersCard.setVisibility(Boolean.TRUE.equals(showLecturers.getValue()) ? View.VISIBLE : View.GONE);
        // The button is likewise hidden while the value is null or false.
        conferenceButton.setVisibility(Boolean.TRUE.equals(hasConferenceUrl.getValue()) ? View.VISIBLE : View.GONE);
    }
}

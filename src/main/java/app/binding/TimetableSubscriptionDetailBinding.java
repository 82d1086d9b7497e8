/*
 * A hand-written data binding for the subscription detail screen, built like the settings binding.
 * It registers the view model's selectedSubscription and the derived subscription state as
 * LiveData. Each pass writes the name, the child list, the empty text and the remove button from
 * their current values. It also holds showEmptyState, which maps an EmptyState to a text resource
 * and is used by the settings binding too.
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

import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsViewModel;
import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSubscriptionDetailFragment;
import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseViewModel;

/**
 * Binding of timetable_subscription_detail_fragment (58 = TimetableSettingsViewModel): the selected
 * subscription's name, its child subscriptions (or that it is offline) and, when removable, the
 * remove button.
 */
public class TimetableSubscriptionDetailBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids map to slots 1 to 4 of the bindings array; slot 0 is the root, which is kept in no
        // field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nameText, 1);
        sViewsWithIds.put(R.id.optionsList, 2);
        sViewsWithIds.put(R.id.removeButton, 3);
        sViewsWithIds.put(R.id.emptyText, 4);
    }

    @NonNull public final TextView nameText;
    @NonNull public final LinearLayout optionsList;
    @NonNull public final Button removeButton;
    @NonNull public final TextView emptyText;

    @Nullable
    protected TimetableSettingsViewModel viewModel;
    private LiveData<BaseViewModel.EmptyState> subscriptionState;
    private boolean dirty = true;

    public TimetableSubscriptionDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private TimetableSubscriptionDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local field ids, one for each registration in executeBindings.
        super(bindingComponent, root, 2);
        this.nameText = (TextView) bindings[1];
        this.optionsList = (LinearLayout) bindings[2];
        this.removeButton = (Button) bindings[3];
        this.emptyText = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        // The selection is read at tap time, so the request acts on whatever is selected then;
        // executeBindings shows the button only while a removable subscription is selected.
        removeButton.setOnClickListener(v -> viewModel.requestRemoveSubscription(viewModel.selectedSubscription.getValue(), true));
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
        this.viewModel = (TimetableSettingsViewModel) variable;
        // Fetched once and kept, so each pass registers the same LiveData instance.
        subscriptionState = viewModel.getSubscriptionState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    /**
     * Offline says so; without data the text of noDataText (none for 0); with content nothing.
     */
    static void showEmptyState(TextView text, BaseViewModel.EmptyState state, int noDataText) {
        // NO_INTERNET gives no_internet_available, NO_DATA gives noDataText, and any other state
        // or null gives 0. With noDataText 0, which executeBindings passes, NO_DATA also gives 0
        // and hides the text; 0 is never a valid resource id, so it stands for "show nothing".
        int res = state == BaseViewModel.EmptyState.NO_INTERNET ? R.string.no_internet_available : state == BaseViewModel.EmptyState.NO_DATA ? noDataText : 0;
        text.setVisibility(res == 0 ? View.GONE : View.VISIBLE);
        // setText(int) with 0 would throw Resources.NotFoundException, so the text is set only for
        // a real id.
        if (res != 0) {
            text.setText(res);
        }
    }

    @Override
    protected void executeBindings() {
        // Cleared first so a change during this pass marks the binding dirty again.
        dirty = false;
        final TimetableSettingsViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.selectedSubscription);
        updateLiveDataRegistration(1, subscriptionState);
        showEmptyState(emptyText, subscriptionState.getValue(), 0);
        Subscription subscription = vm.selectedSubscription.getValue();
        // A null selection clears the name instead of leaving the previous one.
        nameText.setText(subscription == null ? null : subscription.getName());
        TimetableSubscriptionDetailFragment.showChildSubscriptions(optionsList, subscription, vm);
        // Needs both a selection and getRemovable() true; otherwise the button is gone and cannot
        // be tapped.
        removeButton.setVisibility(subscription != null && subscription.getRemovable() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Binds the privacy screen to a PrivacyViewModel. Pull-to-refresh calls onRefresh, and setVariable
 * caches three LiveData. executeBindings observes those three with isLoading and isRefreshing,
 * hands the loading display to the shared helper in StudyProgressOverviewBinding, then chooses
 * between the placeholder and the description. Binding runs only after setVariable, or a change in
 * one of the five observed values, marks it dirty.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.settings.privacy.PrivacyViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of privacy_fragment (58 = PrivacyViewModel): the content's description, or the
 * placeholder text while there is none, loading and pull to refresh.
 */
public class PrivacyFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pbPrivacy, 1);
        sViewsWithIds.put(R.id.placeholderText, 2);
        sViewsWithIds.put(R.id.descriptionText, 3);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final ProgressBar pbPrivacy;
    @NonNull public final TextView placeholderText;
    @NonNull public final TextView descriptionText;

    @Nullable
    protected PrivacyViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Integer> placeholderTextId;
    private LiveData<String> description;
    private LiveData<Boolean> descriptionEmptyState;

    private boolean dirty = true;

    public PrivacyFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private PrivacyFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five LiveData slots, registered as 0 to 4 in executeBindings.
        super(bindingComponent, root, 5);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.pbPrivacy = (ProgressBar) bindings[1];
        this.placeholderText = (TextView) bindings[2];
        this.descriptionText = (TextView) bindings[3];
        this.swipeRefresh.setTag(null);
        this.swipeRefresh.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onRefresh();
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        // Keeping these objects lets executeBindings register the same instances on every pass.
        this.viewModel = (PrivacyViewModel) variable;
        this.placeholderTextId = viewModel.getPlaceholderTextId();
        this.description = viewModel.getDescriptionText();
        this.descriptionEmptyState = viewModel.getDescriptionEmptyState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any of the five observed values dirties the whole binding.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the null check, so a rebind without a view model is still consumed.
        dirty = false;
        final PrivacyViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, placeholderTextId);
        updateLiveDataRegistration(3, description);
        updateLiveDataRegistration(4, descriptionEmptyState);
        // The results overview and both room availability bindings use the same helper, each
        // passing its refresh layout, progress bar and view model.
        StudyProgressOverviewBinding.bindLoading(swipeRefresh, pbPrivacy, vm);
        // Until a statement with a description is loaded, the placeholder stands in its place.
        final boolean empty = !Boolean.FALSE.equals(descriptionEmptyState.getValue());
        // Anything but FALSE counts as empty, null included. For example, with emptyState still
        // null and isLoading TRUE, empty is true, so the placeholder is GONE because of loading
        // and the description is GONE as well.
        final Integer textId = placeholderTextId.getValue();
        placeholderText.setVisibility(empty && !Boolean.TRUE.equals(vm.isLoading.getValue()) ? View.VISIBLE : View.GONE);
        // An id of 0, or no value yet, gives no placeholder text instead of a string lookup.
        placeholderText.setText(textId == null || textId == 0 ? null : placeholderText.getResources().getString(textId));
        // The description shows only when emptyState is exactly FALSE.
        descriptionText.setVisibility(empty ? View.GONE : View.VISIBLE);
        descriptionText.setText(description.getValue());
    }
}

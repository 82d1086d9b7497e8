/*
 * Binds the presence-registration screen to a PresenceRegistrationViewModel. Pull-to-refresh calls
 * onForceRefresh, the action button passes the current state to onActionClick, and setVariable
 * caches six LiveData from the view model. executeBindings observes those six and isLoading in
 * seven slots, then sets the icon, button, texts and refresh spinner from their current values. A
 * dirty flag, set on invalidation or any observed change and cleared on binding, tells the
 * framework whether a rebind is pending.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.presence_registration.PresenceRegistrationViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of presence_registration_fragment (58 = PresenceRegistrationViewModel): the status's icon,
 * heading, text and action button, and pull-to-refresh.
 */
public class PresenceRegistrationFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.presenceIcon, 1);
        sViewsWithIds.put(R.id.presenceLabel, 2);
        sViewsWithIds.put(R.id.presenceDescription, 3);
        sViewsWithIds.put(R.id.presenceActionButton, 4);
    }

    @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull public final ImageView presenceIcon;
    @NonNull public final TextView presenceLabel;
    @NonNull public final TextView presenceDescription;
    @NonNull public final Button presenceActionButton;

    @Nullable
    protected PresenceRegistrationViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Integer> iconResId;
    private LiveData<Drawable> icon;
    private LiveData<String> title;
    private LiveData<String> label;
    private LiveData<String> description;
    private LiveData<Boolean> actionEnabled;

    private boolean dirty = true;

    public PresenceRegistrationFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private PresenceRegistrationFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven LiveData slots, matching registrations 0 to 6 in executeBindings.
        super(bindingComponent, root, 7);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.presenceIcon = (ImageView) bindings[1];
        this.presenceLabel = (TextView) bindings[2];
        this.presenceDescription = (TextView) bindings[3];
        this.presenceActionButton = (Button) bindings[4];
        this.swipeRefreshLayout.setTag(null);
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onForceRefresh();
        });
        this.presenceActionButton.setOnClickListener(v -> {
            // Passes the state value current at the moment of the click, which is null if the
            // state LiveData has not been set yet.
            if (viewModel != null) viewModel.onActionClick(viewModel.state.getValue());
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
        // The LiveData are read once here, so the screen follows a new view model only when it
        // comes through this method.
        this.viewModel = (PresenceRegistrationViewModel) variable;
        this.iconResId = viewModel.getIconResId();
        this.icon = viewModel.getIcon();
        this.title = viewModel.getTitle();
        this.label = viewModel.getLabel();
        this.description = viewModel.getDescription();
        this.actionEnabled = viewModel.isActionEnabled();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every observed LiveData change dirties the whole binding, no matter which slot fired.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a pass with no view model still ends the pending state.
        dirty = false;
        final PresenceRegistrationViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, iconResId);
        updateLiveDataRegistration(1, icon);
        updateLiveDataRegistration(2, title);
        updateLiveDataRegistration(3, label);
        updateLiveDataRegistration(4, description);
        updateLiveDataRegistration(5, actionEnabled);
        updateLiveDataRegistration(6, vm.isLoading);
        Integer iconRes = iconResId.getValue();
        // With no value or 0, the image is left as it was, so a previous icon stays on screen.
        if (iconRes != null && iconRes != 0) {
            presenceIcon.setImageResource(iconRes);
        }
        // The icon drawable becomes the button's background; no value clears the background.
        presenceActionButton.setBackground(icon.getValue());
        presenceActionButton.setText(title.getValue());
        // Shown only when actionEnabled is TRUE and isRegistrationEnabled returns true.
        // isRegistrationEnabled is not observed, so a change to it appears only at a rebind
        // triggered by something else. For example, actionEnabled null hides the button with GONE.
        presenceActionButton.setVisibility(Boolean.TRUE.equals(actionEnabled.getValue()) && vm.isRegistrationEnabled() ? View.VISIBLE : View.GONE);
        presenceLabel.setText(label.getValue());
        presenceDescription.setText(description.getValue());
        // The spinner follows isLoading; null counts as not loading.
        swipeRefreshLayout.setRefreshing(Boolean.TRUE.equals(vm.isLoading.getValue()));
    }
}

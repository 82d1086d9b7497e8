/*
 * Drives the passcode settings screen from two view models: the screen's own model, set through
 * setVariable, and a shared one, set through setSharedViewModel. Once both are present,
 * executeBindings registers two LiveData fields, so a change in either one marks the binding dirty
 * through onFieldChange and redraws it. The shared passCodeSet value checks the passcode switch
 * and shows the change row and, where biometrics are available, the fingerprint switch. The
 * fingerprint switch's checked state comes from the screen model's passCodeEnabled, and every
 * click goes straight to the screen view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_settings.SettingsPassCodeViewModel;
import com.velsazo.rocwestbrabant.R;

import app.util.PassCodeUtils;
import settings.SettingsSharedViewModel;

/**
 * Binding of passcode_fragment_settings (58 = SettingsPassCodeViewModel, sharedViewModel): the
 * passcode switch, and while a passcode is set its change row and, where the device can, the
 * fingerprint switch.
 */
public class SettingsPassCodeFragmentBinding extends ViewDataBinding {

    /**
     * Maps layout ids to slots in the array that mapBindings returns; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.passCodeSwitch, 1);
        sViewsWithIds.put(R.id.editPassCodeRow, 2);
        sViewsWithIds.put(R.id.fingerprintSwitch, 3);
    }

    @NonNull public final SwitchCompat passCodeSwitch;
    @NonNull public final TextView editPassCodeRow;
    @NonNull public final SwitchCompat fingerprintSwitch;

    @Nullable protected SettingsPassCodeViewModel viewModel;
    @Nullable protected SettingsSharedViewModel sharedViewModel;
    private boolean dirty = true;

    public SettingsPassCodeFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 4 views: the root and the three ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private SettingsPassCodeFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields, matching the two registrations in
        // executeBindings.
        super(bindingComponent, root, 2);
        this.passCodeSwitch = (SwitchCompat) bindings[1];
        this.editPassCodeRow = (TextView) bindings[2];
        this.fingerprintSwitch = (SwitchCompat) bindings[3];
        ((View) bindings[0]).setTag(null);
        // These listeners dereference viewModel with no check, so it must be set before the user
        // can click.
        passCodeSwitch.setOnClickListener(v -> viewModel.togglePassCode(passCodeSwitch.isChecked()));
        editPassCodeRow.setOnClickListener(v -> viewModel.editPassCode());
        fingerprintSwitch.setOnClickListener(v -> viewModel.setPassCodeEnabled(fingerprintSwitch.isChecked()));
        setRootTag(root);
        invalidateAll();
    }

    public void setSharedViewModel(@Nullable SettingsSharedViewModel sharedViewModel) {
        this.sharedViewModel = sharedViewModel;
        // The shared model is not part of setVariable, so this setter requests the rebind itself.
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
        this.viewModel = (SettingsPassCodeViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change of a registered LiveData counts; returning true asks for a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final SettingsPassCodeViewModel vm = viewModel;
        final SettingsSharedViewModel shared = sharedViewModel;
        // Until both models are present nothing is registered or drawn, so the views keep their
        // layout state.
        if (vm == null || shared == null) {
            return;
        }
        updateLiveDataRegistration(0, vm.passCodeEnabled);
        updateLiveDataRegistration(1, shared.passCodeSet);
        // A null or false value counts as no passcode: the switch is unchecked, and the row and
        // the fingerprint switch are hidden.
        final boolean passCodeSet = Boolean.TRUE.equals(shared.passCodeSet.getValue());
        passCodeSwitch.setChecked(passCodeSet);
        editPassCodeRow.setVisibility(passCodeSet ? View.VISIBLE : View.GONE);
        fingerprintSwitch.setVisibility(passCodeSet && PassCodeUtils.isBiometricAvailable() ? View.VISIBLE : View.GONE);
        fingerprintSwitch.setChecked(Boolean.TRUE.equals(vm.passCodeEnabled.getValue()));
    }
}

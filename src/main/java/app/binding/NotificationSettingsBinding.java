/*
 * Fills a settings list from the view model. The layout's root LinearLayout is the only view, and
 * the binding observes viewModel.settings. Each time that value changes, executeBindings hands the
 * whole list and the view model to NotificationSettingsFragment.showSettings to build the rows.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.settings.notifications.NotificationSettingsFragment;
import com.velsazo.mijnstucommapp.controller.screens.settings.notifications.NotificationSettingsViewModel;

/**
 * Binding of notification_settings_fragment (58 = NotificationSettingsViewModel): a switch for each
 * of viewModel.settings.
 */
public class NotificationSettingsBinding extends ViewDataBinding {
    @NonNull public final LinearLayout settingsList;
    @Nullable protected NotificationSettingsViewModel viewModel;
    private boolean dirty = true;

    public NotificationSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There are no tagged views and no mapBindings call: the root itself is the list. One
        // observable slot is reserved, for settings.
        super(bindingComponent, root, 1);
        this.settingsList = (LinearLayout) root;
        this.settingsList.setTag(null);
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
        this.viewModel = (NotificationSettingsViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A new settings value marks the binding dirty, and the base class schedules a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final NotificationSettingsViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Registered in slot 0, so a new settings value reaches onFieldChange and leads to a
        // rebind.
        updateLiveDataRegistration(0, vm.settings);
        // Passes the current list, which may be null, together with the view model itself.
        NotificationSettingsFragment.showSettings(settingsList, vm.settings.getValue(), vm);
    }
}

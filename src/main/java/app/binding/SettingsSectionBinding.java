/*
 * Holds the RecyclerView of one settings section, together with the section's view model and
 * ConfigModule. Both setters only store the value. No rebind is requested and executeBindings
 * draws nothing, so the list's items come from the code that fills it, which has to read these
 * values itself.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.settings.main.SettingsViewModel;
import com.velsazo.mijnstucommapp.models.config.ConfigModule;

/**
 * Binding of settings_section (58 = SettingsViewModel, module = the section's ConfigModule): the
 * list of the section's items, which its view holder fills.
 */
public class SettingsSectionBinding extends ViewDataBinding {
    @NonNull public final RecyclerView recyclerView;
    @Nullable protected SettingsViewModel viewModel;
    @Nullable protected ConfigModule module;

    public SettingsSectionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The root view is itself the RecyclerView.
        this.recyclerView = (RecyclerView) root;
        this.recyclerView.setTag(null);
        setRootTag(root);
    }

    public void setViewModel(@Nullable SettingsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setModule(@Nullable ConfigModule module) {
        this.module = module;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the view model can be set through the generic setter; the module needs setModule.
        if (BR.viewModel != variableId) {
            return false;
        }
        setViewModel((SettingsViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}

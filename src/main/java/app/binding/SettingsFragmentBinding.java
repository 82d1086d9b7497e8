/*
 * Holds the views of the settings screen: the root scroll view and the RecyclerView that is its
 * first child. It binds nothing itself. The view model it accepts is only stored, and
 * invalidateAll, hasPendingBindings and executeBindings do no work, so the list content comes from
 * whatever code fills the RecyclerView.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.settings.main.SettingsViewModel;

/**
 * Binding of settings_fragment (58 = SettingsViewModel): the scroll view and the list of sections,
 * which the fragment fills.
 */
public class SettingsFragmentBinding extends ViewDataBinding {
    @NonNull public final NestedScrollView scrollView;
    @NonNull public final RecyclerView recyclerView;
    @Nullable protected SettingsViewModel viewModel;

    public SettingsFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.scrollView = (NestedScrollView) root;
        // Takes child 0 of the scroll view as the list, so the layout must keep the RecyclerView
        // as the scroll view's first child or this cast fails.
        this.recyclerView = (RecyclerView) scrollView.getChildAt(0);
        this.scrollView.setTag(null);
        setRootTag(root);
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
        if (BR.viewModel != variableId) {
            return false;
        }
        // Stored without a rebind request, since no view here reads it.
        this.viewModel = (SettingsViewModel) variable;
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

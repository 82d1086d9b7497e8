/*
 * Binds a layout that has no variables and no observed fields. setVariable returns false for every
 * id, hasPendingBindings always returns false and executeBindings does nothing, so the binding
 * only tags the layout's root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of talent_wizard_activity: the wizard's steps live in its nav host fragment.
 */
public class TalentWizardBinding extends ViewDataBinding {

    public TalentWizardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No id map is passed, so only the root is collected, giving a count of 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private TalentWizardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // There is no dirty flag to set, so the rebind pass it requests does nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}

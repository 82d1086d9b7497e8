/*
 * Binds the preferences step layout by finding the send button and routing its click to
 * submitProfile on the view model given through setVariable. Nothing is observed, so
 * executeBindings has nothing to copy and hasPendingBindings always returns false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of talent_wizard_step_fragment_preferences (58 = TalentWizardViewModel): the button that sends the profile.
 */
public class TalentWizardStepPreferencesBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sendButton, 1);
    }

    @NonNull public final View sendButton;

    @Nullable
    protected TalentWizardViewModel viewModel;

    public TalentWizardStepPreferencesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root and the send button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private TalentWizardStepPreferencesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields, since no observable value is watched.
        super(bindingComponent, root, 0);
        this.sendButton = (View) bindings[1];
        ((View) bindings[0]).setTag(null);
        // The view model is read at click time, so setVariable must run before the button is
        // pressed.
        sendButton.setOnClickListener(v -> viewModel.submitProfile());
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Only requests a rebind; no dirty flag is kept because executeBindings does nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, which tells the caller that this layout does not hold that
        // variable.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentWizardViewModel) variable;
        // No rebind is requested, because no view depends on the view model's values.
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

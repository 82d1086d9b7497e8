/*
 * Binds one answer row in the interests step. executeBindings writes the item's title into the
 * single text view, and tapping the row passes the item to the view model. Only setting the item
 * requests a rebind. Setting the view model just stores it, because executeBindings reads only the
 * item and the click listener reads viewModel at tap time.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.interests.TalentWizardStepInterestsViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;

/**
 * Binding of talent_wizard_step_list_item_interest (58 = TalentWizardStepInterestsViewModel, 23 = the answer): its
 * title; a tap adds it to the chosen interests.
 */
public class TalentWizardStepInterestItemBinding extends ViewDataBinding {

    @NonNull public final TextView titleText;

    @Nullable
    protected TalentWizardStepInterestsViewModel viewModel;
    @Nullable
    protected Answer item;
    private boolean dirty = true;

    public TalentWizardStepInterestItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No id map is passed; the text view is itself the root at slot 0, giving a count of 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private TalentWizardStepInterestItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.titleText = (TextView) bindings[0];
        titleText.setTag(null);
        // Both fields are read at tap time, so the current item is passed, even if it is still
        // null.
        titleText.setOnClickListener(v -> viewModel.addAnswer(item));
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

    // 58: viewModel, 23: item
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            // No invalidateAll here, since no bound view depends on the view model.
            this.viewModel = (TalentWizardStepInterestsViewModel) variable;
        } else if (BR.item == variableId) {
            this.item = (Answer) variable;
            invalidateAll();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null item clears the text instead of leaving the previous title in place.
        titleText.setText(item != null ? item.getTitle() : null);
    }
}

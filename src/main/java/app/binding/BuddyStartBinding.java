/*
 * Binds the buddy start screen, which has one button and a nullable BuddyStartViewModel. The
 * button's click calls navigateToProfile on whichever model is set at click time, so a model set
 * later still takes effect without a rebind. Nothing is drawn from the model, so the rebind hooks
 * are empty.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.buddy.master.start.BuddyStartViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of buddy_start_fragment (58 = BuddyStartViewModel): the intro and its button, which opens
 * the profile form.
 */
public class BuddyStartBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps the button's view id to slot 1 of the bindings array; slot 0 holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.buddyStartButton, 1);
    }

    @NonNull public final Button buddyStartButton;

    @Nullable
    protected BuddyStartViewModel viewModel;

    public BuddyStartBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root at 0 and the button at 1, matching the map above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private BuddyStartBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.buddyStartButton = (Button) bindings[1];
        ((View) bindings[0]).setTag(null);
        // Reads the field on each click, so while no view model is set the click does nothing.
        buddyStartButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.navigateToProfile();
        });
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
        // Only the viewModel id (58) is accepted, and any other id returns false. No rebind is
        // requested, since no view depends on the model.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (BuddyStartViewModel) variable;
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

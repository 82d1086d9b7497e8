/*
 * Binds the passcode screen's views to a PassCodeViewModel. The constructor finds the views and
 * forwards every change in the hidden input to onPassCodeChanged. setVariable stores the view
 * model and reads its feedback and error LiveData once, and executeBindings observes those two
 * plus errorVisible and writes their values into the two texts. A dirty flag ties the steps
 * together: setVariable, invalidateAll and any observed change set it and ask for a rebind, and
 * executeBindings clears it. Until a view model is set, binding leaves the views untouched.
 */
package app.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud.PassCodeViewModel;
import com.velsazo.rocwestbrabant.R;

import settings.SettingsSharedViewModel;

/**
 * Binding of passcode_fragment (58 = PassCodeViewModel, sharedViewModel): what to enter, the
 * hidden input whose changes go to the view model, its four dots and the error text.
 */
public class PasscodeFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root, which needs no
        // entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.feedbackText, 1);
        sViewsWithIds.put(R.id.passCodeDots, 2);
        sViewsWithIds.put(R.id.passCodeInput, 3);
        sViewsWithIds.put(R.id.errorText, 4);
    }

    @NonNull public final LinearLayout rootLayout;
    @NonNull public final TextView feedbackText;
    @NonNull public final LinearLayout passCodeDots;
    @NonNull public final EditText passCodeInput;
    @NonNull public final TextView errorText;

    @Nullable protected PassCodeViewModel viewModel;
    @Nullable protected SettingsSharedViewModel sharedViewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Integer> feedback;
    private LiveData<Integer> errorDescription;
    private boolean dirty = true;

    public PasscodeFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four ids above, in the order the private constructor casts
        // them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private PasscodeFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of LiveData slots that executeBindings registers, numbered 0 to 2.
        super(bindingComponent, root, 3);
        this.rootLayout = (LinearLayout) bindings[0];
        this.feedbackText = (TextView) bindings[1];
        this.passCodeDots = (LinearLayout) bindings[2];
        this.passCodeInput = (EditText) bindings[3];
        this.errorText = (TextView) bindings[4];
        this.rootLayout.setTag(null);
        passCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, whether typed or set from code, and is dropped while no
                // view model is bound.
                if (viewModel != null) viewModel.onPassCodeChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    public void setSharedViewModel(@Nullable SettingsSharedViewModel sharedViewModel) {
        this.sharedViewModel = sharedViewModel;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction or any invalidation until executeBindings next runs.
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable is accepted; any other id returns false so the caller knows
        // it was not handled.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (PassCodeViewModel) variable;
        this.feedback = viewModel.getFeedbackText();
        this.errorDescription = viewModel.getErrorDescription();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any observed LiveData change, whatever its slot, marks the whole layout for a rebind,
        // and returning true asks for one.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the null check, so a rebind with no view model still counts as done.
        dirty = false;
        final PassCodeViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, feedback);
        updateLiveDataRegistration(1, errorDescription);
        updateLiveDataRegistration(2, vm.errorVisible);
        final Integer feedbackId = feedback.getValue();
        // A resource id of 0, or no value yet, means no feedback text; for example, 0 leaves the
        // field empty instead of looking up a string.
        feedbackText.setText(feedbackId == null || feedbackId == 0 ? null : feedbackText.getResources().getString(feedbackId));
        final Integer errorId = errorDescription.getValue();
        errorText.setText(errorId == null ? null : errorText.getResources().getString(errorId));
        // Any value but TRUE, null included, makes the error INVISIBLE, so it keeps its space and
        // the layout does not shift when it appears.
        errorText.setVisibility(Boolean.TRUE.equals(vm.errorVisible.getValue()) ? View.VISIBLE : View.INVISIBLE);
    }
}

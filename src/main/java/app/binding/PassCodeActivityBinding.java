/*
 * Binds the pass-code unlock screen. The constructor maps the tagged views and forwards taps and
 * every edit of the input to the view model. executeBindings shows or hides the error text from
 * the errorState LiveData. errorState is the only observed value, so the binding sets nothing else
 * in the views.
 */
package app.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_enter.PassCodeStartupViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of passcode_activity (58 = PassCodeStartupViewModel): the unlock card with its hidden
 * input, four circles, the wrong-code text and the logout button; a tap beside the card brings it
 * and the keyboard back.
 */
public class PassCodeActivityBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These are slots 1 to 5. The root is slot 0, so mapBindings is asked for 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.passCodeCard, 1);
        sViewsWithIds.put(R.id.passCodeCircles, 2);
        sViewsWithIds.put(R.id.passCodeInput, 3);
        sViewsWithIds.put(R.id.errorText, 4);
        sViewsWithIds.put(R.id.logoutButton, 5);
    }

    @NonNull public final LinearLayout passCodeCard;
    @NonNull public final LinearLayout passCodeCircles;
    @NonNull public final EditText passCodeInput;
    @NonNull public final TextView errorText;
    @NonNull public final Button logoutButton;

    @Nullable protected PassCodeStartupViewModel viewModel;
    private boolean dirty = true;

    public PassCodeActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private PassCodeActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot, for errorState.
        super(bindingComponent, root, 1);
        this.passCodeCard = (LinearLayout) bindings[1];
        this.passCodeCircles = (LinearLayout) bindings[2];
        this.passCodeInput = (EditText) bindings[3];
        this.errorText = (TextView) bindings[4];
        this.logoutButton = (Button) bindings[5];
        ((View) bindings[0]).setTag(null);
        // Taps on the root and on the logout button go straight to the view model.
        root.setOnClickListener(v -> viewModel.showCardAndKeyboard());
        logoutButton.setOnClickListener(v -> viewModel.showLogoutDialog());
        passCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change sends the whole current text, not just the edited part. For example,
                // typing a third digit after two sends all three. Edits made before the view model
                // is set are dropped.
                if (viewModel != null) viewModel.onPassCodeInput(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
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
        this.viewModel = (PassCodeStartupViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        // A change of errorState marks the binding dirty, and the base class schedules a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final PassCodeStartupViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Registered on every pass, so a new view model's errorState replaces the old one in slot
        // 0.
        updateLiveDataRegistration(0, vm.errorState);
        // INVISIBLE, rather than GONE, keeps the text's space in the layout, so showing the error
        // does not move the other views. A null value hides the text.
        errorText.setVisibility(Boolean.TRUE.equals(vm.errorState.getValue()) ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Shows either the start button or a message, based on two LiveData that setVariable fetches once.
 * executeBindings registers them at local slots 0 and 1, so a change in either goes through
 * onFieldChange, which marks the binding dirty and requests another pass. The start button's
 * listener calls viewModel when tapped, so the view model has to be set first.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.controller.screens.talent.start.TalentStartViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of talent_start_fragment (58 = TalentStartViewModel): the start button while online and
 * without a sent profile (viewModel.canStart), otherwise the message viewModel.errorMessageId.
 */
public class TalentStartBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The root takes slot 0 and the two views take slots 1 and 2, for a count of 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.messageText, 1);
        sViewsWithIds.put(R.id.startButton, 2);
    }

    @NonNull public final TextView messageText;
    @NonNull public final View startButton;

    @Nullable
    protected TalentStartViewModel viewModel;
    private LiveData<Boolean> canStart;
    private LiveData<Integer> errorMessageId;
    private boolean dirty = true;

    public TalentStartBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private TalentStartBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields, matching the canStart and errorMessageId registrations.
        super(bindingComponent, root, 2);
        this.messageText = (TextView) bindings[1];
        this.startButton = (View) bindings[2];
        ((View) bindings[0]).setTag(null);
        startButton.setOnClickListener(v -> viewModel.openTalentFlow());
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

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentStartViewModel) variable;
        // Each read of these properties makes a new LiveData, so they are read once.
        canStart = viewModel.getCanStart();
        errorMessageId = viewModel.getErrorMessageId();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel == null) {
            return;
        }
        updateLiveDataRegistration(0, canStart);
        updateLiveDataRegistration(1, errorMessageId);
        // canStart true shows the button and hides the message. canStart false or null with a
        // message id shows the message. canStart false with a null id hides both.
        final boolean startVisible = Boolean.TRUE.equals(canStart.getValue());
        startButton.setVisibility(startVisible ? View.VISIBLE : View.GONE);
        messageText.setVisibility(startVisible || errorMessageId.getValue() == null ? View.GONE : View.VISIBLE);
        // The Integer is unboxed and used as a string resource id. With a null id the text is left
        // as is, but the message is already hidden in that case.
        if (errorMessageId.getValue() != null) messageText.setText(errorMessageId.getValue());
    }
}

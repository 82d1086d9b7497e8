/*
 * Finds the check-in screen's registration list, placeholder text and scan button once and exposes
 * them as public fields. The binding takes no variables and binds nothing, so the owning fragment
 * fills and wires these views itself; setVariable always returns false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.rocwestbrabant.R;

/**
 * Binding of check_in_fragment: the list of current registrations, its placeholder and the scan
 * button; CheckInFragment fills them from the view model.
 */
public class CheckInBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Indexes 1 to 3 must match the casts in the private constructor; 0 is kept for the root.
        sViewsWithIds.put(R.id.registrationList, 1);
        sViewsWithIds.put(R.id.placeholderText, 2);
        sViewsWithIds.put(R.id.scanButton, 3);
    }

    @NonNull public final LinearLayout registrationList;
    @NonNull public final TextView placeholderText;
    /**
     * Typed as a plain View, so the layout may use any view class for the scan button.
     */
    @NonNull public final View scanButton;

    public CheckInBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root plus the three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private CheckInBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.registrationList = (LinearLayout) bindings[1];
        this.placeholderText = (TextView) bindings[2];
        this.scanButton = (View) bindings[3];
        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding so the binding can be found again from the view.
        setRootTag(root);
        // Schedules a rebind; executeBindings is empty, so this only runs the normal pending
        // cycle.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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

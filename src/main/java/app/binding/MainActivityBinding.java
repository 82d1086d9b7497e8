/*
 * Exposes the main activity's bottom navigation bar as a public field found by its id. There are
 * no variables and no bindings: setVariable always returns false and executeBindings does nothing,
 * so the activity wires navigation itself.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of main_activity: the bottom navigation bar; the screens live in its nav host fragment.
 */
public class MainActivityBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // bottom_navigation goes to slot 1; slot 0 holds the root.
        sViewsWithIds.put(R.id.bottom_navigation, 1);
    }

    @NonNull
    public final BottomNavigationView bottomNavigation;

    public MainActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root and the navigation bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private MainActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.bottomNavigation = (BottomNavigationView) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Requests a rebind that has nothing to do, since executeBindings is empty;
        // hasPendingBindings stays false.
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

/*
 * Sets the splash screen's background to the launch colour of its view model. Dirty state is a bit
 * mask guarded by the binding's lock, and bit 0x2 means the view model changed. executeBindings
 * copies and clears the mask, then paints only when that bit is set and a view model exists.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenViewModel;

/**
 * Binding of splash_activity: the root takes the launch colour of the view model (variable 58).
 */
public class SplashScreenBindingBase extends ViewDataBinding {
    public final FrameLayout root;
    private SplashScreenViewModel viewModel;
    /**
     * Starts with bits 0x1 and 0x2, the same mask that invalidateAll sets, so the first pass
     * paints once a view model is present.
     */
    private long dirty = 0x3L;

    public SplashScreenBindingBase(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 1, null, null));
    }

    private SplashScreenBindingBase(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0);
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = 0x3L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.viewModel) {
            viewModel = (SplashScreenViewModel) variable;
            synchronized (this) {
                // OR keeps any bits still pending from an earlier change.
                dirty |= 0x2L;
            }
            notifyPropertyChanged(BR.viewModel);
            super.requestRebind();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the mask in one locked step means a change that arrives during the
        // draw sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = dirty;
            dirty = 0;
        }
        if ((dirtyFlags & 0x2L) != 0 && viewModel != null) {
            root.setBackgroundColor(viewModel.getLaunchColor());
        }
    }
}

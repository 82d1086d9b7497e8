/*
 * Holds the single container of the month view, and every data binding hook is a no-op because
 * nothing is observed or bound.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of timetable_month_view: the container that MonthView fills with its week rows. It binds
 * no variables.
 */
public class TimetableMonthViewBinding extends ViewDataBinding {

    @NonNull public final LinearLayout weekRowsContainer;

    public TimetableMonthViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // With no id map and a size of 1, mapBindings returns only the root, so the container is
        // the root view itself.
        this.weekRowsContainer = (LinearLayout) mapBindings(bindingComponent, root, 1, null, null)[0];
        // The root's layout tag is cleared before setRootTag stores this binding on it.
        this.weekRowsContainer.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Never pending, since executeBindings has nothing to do.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so setting any variable through the generic call has no
        // effect.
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

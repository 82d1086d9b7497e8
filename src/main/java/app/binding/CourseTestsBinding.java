/*
 * Inflates the course_tests layout and wraps it in a binding with no view fields and no variables.
 * The constructor clears the root's tag and then tags the root with this binding. Every rebind
 * hook is empty and setVariable always returns false, so the binding only inflates and holds the
 * root view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velsazo.rocwestbrabant.R;

/**
 * Binding of course_tests: the column header above the tests of a percentage course. It binds
 * nothing.
 */
public class CourseTestsBinding extends ViewDataBinding {

    @NonNull
    public static CourseTestsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.course_tests, root, attachToRoot);
    }

    public CourseTestsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 local fields, since nothing is observed.
        super(bindingComponent, root, 0);
        // Clears the layout's tag before setRootTag stores this binding on the root.
        root.setTag(null);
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

/*
 * Shows one test row of a course. Three setters store the test, the course and the view model, and
 * each of them marks the binding dirty and requests a rebind. executeBindings fills the views only
 * once all three are set. Whether the course counts as a percentage course is asked of the view
 * model using the course type, and that answer decides both the pie chart's visibility and how the
 * result text is built. Nothing is observed, so the views change only after a setter call.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailPieChart;
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.Course;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of test_item (one test of a course): its name and result. A percentage course shows the
 * result as a percentage next to progressView; other results are formatted and take the mark colour.
 */
public class TestItemBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nameText, 1);
        sViewsWithIds.put(R.id.resultText, 2);
        sViewsWithIds.put(R.id.progressView, 3);
    }

    @NonNull public final TextView nameText;
    @NonNull public final TextView resultText;
    @NonNull public final StudyProgressDetailPieChart progressView;

    @Nullable protected Course.Test test;
    @Nullable protected Course course;
    @Nullable protected StudyProgressDetailViewModel viewModel;

    /**
     * Starts true so that a pass is pending right after construction.
     */
    private boolean dirty = true;

    @NonNull
    public static TestItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates test_item and returns the binding for the inflated view.
        return DataBindingUtil.inflate(inflater, R.layout.test_item, root, attachToRoot);
    }

    public TestItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root and three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private TestItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields, since test, course and view model are plain values rather than observed
        // ones.
        super(bindingComponent, root, 0);
        this.nameText = (TextView) bindings[1];
        this.resultText = (TextView) bindings[2];
        this.progressView = (StudyProgressDetailPieChart) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public Course.Test getTest() {
        return test;
    }

    public void setTest(@Nullable Course.Test test) {
        this.test = test;
        invalidateAll();
    }

    @Nullable
    public Course getCourse() {
        return course;
    }

    public void setCourse(@Nullable Course course) {
        this.course = course;
        invalidateAll();
    }

    @Nullable
    public StudyProgressDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable StudyProgressDetailViewModel viewModel) {
        this.viewModel = viewModel;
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
        // Only the view model can be set by variable id; the test and the course have no id here
        // and are set through their own setters.
        setViewModel((StudyProgressDetailViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so there are no field changes to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a setter called during the pass schedules a new one.
        dirty = false;
        final StudyProgressDetailViewModel vm = viewModel;
        // All three values are needed; until the last one arrives, the pass does nothing and the
        // views keep their old content.
        if (vm == null || test == null || course == null) {
            return;
        }
        nameText.setText(test.getName());
        // One decision drives both the chart's visibility and the text format chosen below.
        final boolean percentage = vm.isPercentage(course.getType());
        progressView.setVisibility(percentage ? View.VISIBLE : View.GONE);
        if (percentage) {
            // For example, if getProgressPercentage returns 75, the text reads 75%.
            resultText.setText(vm.getProgressPercentage(test.getResult()) + "%");
        } else {
            resultText.setText(vm.formatResult(test.getResult()));
            // A null result or a zero colour leaves the current text colour unchanged.
            if (test.getResult() != null && vm.getMarkColor(test.getResult()) != 0) {
                resultText.setTextColor(vm.getMarkColor(test.getResult()));
            }
        }
    }
}

/*
 * Binds one course row. The name text comes from the Course, and a click on the header row runs
 * whatever Runnable was given to setOnToggleClick. The expand and collapse labels, arrows and
 * content container are only exposed as fields; the caller switches them and fills the container,
 * because executeBindings only sets the name. setCourse marks the binding dirty and requests a
 * rebind, while setViewModel and setOnToggleClick only store their value, since no view reads them
 * during binding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.Course;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of course_item (one course of the study progress detail): the course name; a click on
 * the header row runs the toggle that expands or collapses the tests in contentContainer.
 */
public class CourseItemBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Indexes 1 to 7 match the casts in the private constructor; slot 0 is the root.
        sViewsWithIds.put(R.id.headerRow, 1);
        sViewsWithIds.put(R.id.nameText, 2);
        sViewsWithIds.put(R.id.expandedLabel, 3);
        sViewsWithIds.put(R.id.collapsedLabel, 4);
        sViewsWithIds.put(R.id.expandArrow, 5);
        sViewsWithIds.put(R.id.collapseArrow, 6);
        sViewsWithIds.put(R.id.contentContainer, 7);
    }

    @NonNull public final LinearLayout headerRow;
    @NonNull public final TextView nameText;
    @NonNull public final TextView expandedLabel;
    @NonNull public final TextView collapsedLabel;
    @NonNull public final ImageView expandArrow;
    @NonNull public final ImageView collapseArrow;
    @NonNull public final LinearLayout contentContainer;

    @Nullable protected Course course;
    @Nullable protected StudyProgressDetailViewModel viewModel;
    /**
     * Read at click time, so it can be set or replaced after binding. While it is null the click
     * has no effect.
     */
    @Nullable protected Runnable onToggleClick;

    /**
     * Starts true so the first executeBindings after construction sets the name. It is cleared
     * there and raised again by invalidateAll.
     */
    private boolean dirty = true;

    @NonNull
    public static CourseItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates course_item through DataBindingUtil; root and attachToRoot have their usual
        // LayoutInflater meaning.
        return DataBindingUtil.inflate(inflater, R.layout.course_item, root, attachToRoot);
    }

    public CourseItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root and the seven mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private CourseItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.headerRow = (LinearLayout) bindings[1];
        this.nameText = (TextView) bindings[2];
        this.expandedLabel = (TextView) bindings[3];
        this.collapsedLabel = (TextView) bindings[4];
        this.expandArrow = (ImageView) bindings[5];
        this.collapseArrow = (ImageView) bindings[6];
        this.contentContainer = (LinearLayout) bindings[7];
        ((View) bindings[0]).setTag(null);
        this.headerRow.setOnClickListener(v -> {
            if (onToggleClick != null) onToggleClick.run();
        });
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public Course getCourse() {
        return course;
    }

    public void setCourse(@Nullable Course course) {
        // Storing the course alone changes nothing on screen; invalidateAll below flags the
        // binding dirty and requests the rebind that rewrites nameText.
        this.course = course;
        invalidateAll();
    }

    @Nullable
    public StudyProgressDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable StudyProgressDetailViewModel viewModel) {
        // No rebind here, because executeBindings never reads the view model.
        this.viewModel = viewModel;
    }

    public void setOnToggleClick(@Nullable Runnable onToggleClick) {
        this.onToggleClick = onToggleClick;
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
        // Routed through setViewModel so both paths store the model the same way.
        setViewModel((StudyProgressDetailViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so this returns false and never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null course clears the name text, so a binding given null shows no earlier course's
        // name.
        nameText.setText(course != null ? course.getName() : null);
    }
}

/*
 * Fills one enrollment card from the EnrollmentProgress set on it and reports card clicks to its
 * callback. Setting the progress marks the binding dirty and requests a rebind. executeBindings
 * then writes the title, the step text and the pie. The callback and view model are only stored
 * and are read later, so they can be set in any order.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.velsazo.mijnstucommapp.controller.screens.dashboard.viewholders.EnrollmentProgressPieChart;
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress;
import com.velsazo.rocwestbrabant.R;

import app.binding.BR;
import app.binding.EnrollmentProgressCardItemBinding;
import app.dashboard.EnrollmentProgressCallback;

/**
 * Binds one enrollment progress card: its title, steps and pie; a click passes the card's
 * enrollment progress to the callback.
 */
public class EnrollmentProgressCardItemBindingImpl extends EnrollmentProgressCardItemBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pieChart, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.valueText, 3);
    }

    /**
     * A single dirty bit. It starts set so the first rebind runs, is cleared at the start of
     * executeBindings and is set again by invalidateAll.
     */
    private long mDirtyFlags = 0x1L;

    public EnrollmentProgressCardItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private EnrollmentProgressCardItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (EnrollmentProgressPieChart) bindings[1], null,
                (LinearLayout) bindings[0], null, (TextView) bindings[2], (TextView) bindings[3]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.rootLayout.setOnClickListener(this::onCardClick);
        invalidateAll();
    }

    /**
     * Reads both fields at click time, so values set after construction are used. With no callback
     * the click does nothing; a null progress is passed on as it is.
     */
    private void onCardClick(View view) {
        if (callback != null) {
            callback.navigateToEnrollmentProgressDetail(enrollmentProgress);
        }
    }

    @Override
    public void invalidateAll() {
        mDirtyFlags = 0x1L;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirtyFlags != 0;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((DashboardViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setCallback(@Nullable EnrollmentProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setEnrollmentProgress(@Nullable EnrollmentProgress enrollmentProgress) {
        this.enrollmentProgress = enrollmentProgress;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable DashboardViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        mDirtyFlags = 0;
        // A null progress leaves the views as they were. Step and total go to the text and the pie
        // unchanged, so 2 of 5 reads as two steps of five and draws slices of 2 and 3.
        if (enrollmentProgress != null) {
            titleText.setText(enrollmentProgress.getTitle());
            valueText.setText(getRoot().getContext().getString(R.string.dash_enrollment_steps, enrollmentProgress.getStep(), enrollmentProgress.getTotalSteps()));
            pieChart.setSteps(enrollmentProgress.getStep(), enrollmentProgress.getTotalSteps());
        }
    }
}

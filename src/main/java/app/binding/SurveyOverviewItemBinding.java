/*
 * Binds one survey row. setVariable stores the item and the view model, and each change marks the
 * binding dirty and requests a rebind. executeBindings then writes the title and end date into the
 * two text views. The root click listener reads both fields at click time, so it always uses the
 * latest item and view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.survey.overview.SurveyOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.survey.overview.SurveyOverviewViewModel;
import com.velsazo.mijnstucommapp.models.survey.Survey;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of fragment_survey_overview_list_item (23 = Survey, 58 = SurveyOverviewViewModel): the
 * survey's title and end date; a click opens the survey.
 */
public class SurveyOverviewItemBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each layout id to a slot in the bindings array passed to the constructor. Slot 0 is
        // the root, so the two text views take slots 1 and 2, which matches the count of 3 passed
        // to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleText, 1);
        sViewsWithIds.put(R.id.validUntilText, 2);
    }

    @NonNull public final TextView titleText;
    @NonNull public final TextView validUntilText;
    @Nullable protected Survey item;
    @Nullable protected SurveyOverviewViewModel viewModel;

    private boolean dirty = true;

    public SurveyOverviewItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private SurveyOverviewItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing here observes LiveData, so onFieldChange is never used to
        // trigger a rebind.
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        this.titleText = (TextView) bindings[1];
        this.validUntilText = (TextView) bindings[2];
        // The click does nothing until both variables have been set.
        root.setOnClickListener(v -> {
            if (viewModel != null && item != null) viewModel.openSurvey(item);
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

    // 23: item, 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each known id stores its field and schedules a rebind. An unknown id returns false, so
        // the caller can tell the variable does not belong to this layout.
        if (BR.item == variableId) {
            this.item = (Survey) variable;
        } else if (BR.viewModel == variableId) {
            this.viewModel = (SurveyOverviewViewModel) variable;
        } else {
            return false;
        }
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before the null check, so hasPendingBindings reports false even when
        // the early return skips the views. With a null item the views keep their previous text.
        dirty = false;
        if (item == null) {
            return;
        }
        titleText.setText(item.getPopupTitle());
        SurveyOverviewFragment.setValidUntil(validUntilText, item.getEndDate());
    }
}

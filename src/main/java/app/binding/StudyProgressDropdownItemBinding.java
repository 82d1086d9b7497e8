/*
 * Binds one row of the programme dropdown on the overview screen. The row's root is itself the
 * title TextView; its title comes from the bound StudyProgress and is bold when isSelected is
 * true. Nothing is observed, so the row redraws only when setVariable is called. A tap asks the
 * view model to move the overview list to the bound item.
 */
package app.binding;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.main.StudyProgressOverviewViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress;

/**
 * Binding of studyprogress_dropdown_dialog_list_item (23 = StudyProgress, 43 = isSelected,
 * 58 = StudyProgressOverviewViewModel): the programme's title, bold when selected; a click scrolls
 * the overview to that programme.
 */
public class StudyProgressDropdownItemBinding extends ViewDataBinding {
    @NonNull public final TextView titleText;
    @Nullable protected StudyProgress item;
    @Nullable protected Boolean isSelected;
    @Nullable protected StudyProgressOverviewViewModel viewModel;

    private boolean dirty = true;

    public StudyProgressDropdownItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observer slots, because the row holds no LiveData.
        super(bindingComponent, root, 0);
        this.titleText = (TextView) root;
        this.titleText.setTag(null);
        this.titleText.setOnClickListener(v -> {
            if (viewModel != null) viewModel.setIndexItemInRecycler(item);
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

    // 23: item, 43: isSelected, 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.item == variableId) {
            this.item = (StudyProgress) variable;
        } else if (BR.isSelected == variableId) {
            this.isSelected = (Boolean) variable;
        } else if (BR.viewModel == variableId) {
            this.viewModel = (StudyProgressOverviewViewModel) variable;
        } else {
            return false;
        }
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is ever registered, so there is no change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        titleText.setText(item != null ? item.getTitle() : null);
        // A null isSelected counts as not selected. Passing a null typeface lets TextView pick the
        // default family in the requested style.
        titleText.setTypeface(null, Boolean.TRUE.equals(isSelected) ? Typeface.BOLD : Typeface.NORMAL);
    }
}

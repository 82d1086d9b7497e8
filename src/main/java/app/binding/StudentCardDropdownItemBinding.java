/*
 * Binds one row of the study programme dropdown. The row shows the programme's name, in bold when
 * isSelected is true, and a click hands the row's programme to the view model's
 * selectProgrammeTab. Each variable set marks the binding dirty and requests a rebind, and
 * executeBindings then draws from the current fields.
 */
package app.binding;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;

/**
 * Binding of student_card_dropdown_dialog_list_item (23 = StudentCardStudyProgram, 43 = isSelected,
 * 58 = StudentCardViewModel): the programme's name, bold when selected; a click shows its card.
 */
public class StudentCardDropdownItemBinding extends ViewDataBinding {
    @NonNull public final TextView nameText;
    @Nullable protected StudentCardStudyProgram item;
    @Nullable protected Boolean isSelected;
    @Nullable protected StudentCardViewModel viewModel;

    /**
     * Starts true so that the first pass after construction draws the row.
     */
    private boolean dirty = true;

    public StudentCardDropdownItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.nameText = (TextView) root;
        this.nameText.setTag(null);
        // This listener checks only the view model, so a click before the item is set passes null
        // to selectProgrammeTab.
        this.nameText.setOnClickListener(v -> {
            if (viewModel != null) viewModel.selectProgrammeTab(item);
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
            this.item = (StudentCardStudyProgram) variable;
        } else if (BR.isSelected == variableId) {
            this.isSelected = (Boolean) variable;
        } else if (BR.viewModel == variableId) {
            this.viewModel = (StudentCardViewModel) variable;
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
        dirty = false;
        // A null item clears the text instead of keeping the previous name, which matters when a
        // reused row is rebound.
        nameText.setText(item != null ? item.getName() : null);
        nameText.setTypeface(null, Boolean.TRUE.equals(isSelected) ? Typeface.BOLD : Typeface.NORMAL);
    }
}

/*
 * Binds one row of the theme dropdown to a ThemeMode. The row shows the mode's label, in bold when
 * isSelected is true, and a click sends that mode to the settings view model's setThemeType.
 * Setting any of the three variables marks the binding dirty and requests a rebind.
 * executeBindings then redraws the text and typeface from the fields as they stand at that moment.
 */
package app.binding;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.settings.main.SettingsViewModel;

import app.util.DarkModeUtils;

/**
 * Binding of setting_theme_type_dropdown_dialog_list_item (23 = ThemeMode, 43 = isSelected,
 * 58 = SettingsViewModel): the theme's label, bold when selected; a click chooses that theme.
 */
public class SettingThemeTypeItemBinding extends ViewDataBinding {
    @NonNull public final TextView titleText;
    @Nullable protected DarkModeUtils.ThemeMode item;
    @Nullable protected Boolean isSelected;
    @Nullable protected SettingsViewModel viewModel;

    /**
     * Starts true so that the first pass after construction draws the row; executeBindings clears
     * it and invalidateAll sets it again.
     */
    private boolean dirty = true;

    public SettingThemeTypeItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.titleText = (TextView) root;
        this.titleText.setTag(null);
        // The listener reads the fields when the click happens, so it uses whichever item and view
        // model were set last; a click before both are set does nothing.
        this.titleText.setOnClickListener(v -> {
            if (viewModel != null && item != null) viewModel.setThemeType(item);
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.item == variableId) {
            this.item = (DarkModeUtils.ThemeMode) variable;
        } else if (BR.isSelected == variableId) {
            this.isSelected = (Boolean) variable;
        } else if (BR.viewModel == variableId) {
            this.viewModel = (SettingsViewModel) variable;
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
        // With a null item the previous label stays, but the typeface is still reset, so a null or
        // false isSelected gives normal weight.
        if (item != null) titleText.setText(item.getLabelRes());
        titleText.setTypeface(null, Boolean.TRUE.equals(isSelected) ? Typeface.BOLD : Typeface.NORMAL);
    }
}

/*
 * Binds one row of a settings section to its ConfigModule, asking the settings view model for the
 * icon, the title text and the kind of row. The image download row shows a switch and is not
 * clickable as a whole; its switch writes the news image setting. The dark mode row shows the
 * current theme name beside its title. Clicks on any clickable row pass the module to the view
 * model's onSettingsItemClick. Setting either variable requests a rebind, and nothing is drawn
 * until both are set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.settings.main.SettingsViewModel;
import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of settings_section_row (23 = ConfigModule, 58 = SettingsViewModel): the item's icon and
 * title; the dark mode item shows the chosen theme, the image download item is a switch, and a
 * click on any other item goes to the view model.
 */
public class SettingsSectionRowBinding extends ViewDataBinding {

    /**
     * Layout ids to mapBindings slots 1 to 4; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.itemIcon, 1);
        sViewsWithIds.put(R.id.itemTitle, 2);
        sViewsWithIds.put(R.id.itemValue, 3);
        sViewsWithIds.put(R.id.itemSwitch, 4);
    }

    @NonNull public final ImageView itemIcon;
    @NonNull public final TextView itemTitle;
    @NonNull public final TextView itemValue;
    @NonNull public final SwitchCompat itemSwitch;

    @Nullable
    protected ConfigModule item;
    @Nullable
    protected SettingsViewModel viewModel;
    private boolean dirty = true;

    public SettingsSectionRowBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private SettingsSectionRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.itemIcon = (ImageView) bindings[1];
        this.itemTitle = (TextView) bindings[2];
        this.itemValue = (TextView) bindings[3];
        this.itemSwitch = (SwitchCompat) bindings[4];
        ((View) bindings[0]).setTag(null);
        // The fields are read at click time; a click before both the item and the view model are
        // set is ignored.
        root.setOnClickListener(v -> {
            if (viewModel != null && item != null) viewModel.onSettingsItemClick(item);
        });
        // The listener also fires on programmatic changes. When executeBindings flips the switch
        // to the stored value on the image download row, that value is passed back to
        // setNewsDownloadImages. Rows of other modules fail the check and never write.
        itemSwitch.setOnCheckedChangeListener((button, isOn) -> {
            if (viewModel != null && item != null && viewModel.isImageDownloadsModule(item)) viewModel.setNewsDownloadImages(isOn);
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
            this.item = (ConfigModule) variable;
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
        final ConfigModule module = item;
        final SettingsViewModel vm = viewModel;
        if (module == null || vm == null) {
            return;
        }
        itemIcon.setImageResource(vm.getItemIconRes(module));
        itemTitle.setText(vm.getItemStringRes(module));
        final boolean imageDownloads = vm.isImageDownloadsModule(module);
        // Turning off root clicks leaves the switch as the only control of the image download row.
        getRoot().setClickable(!imageDownloads);
        itemSwitch.setVisibility(imageDownloads ? View.VISIBLE : View.GONE);
        // Set on every row, including rows where the switch is hidden.
        itemSwitch.setChecked(vm.isImageDownloadEnabled(module));
        itemValue.setVisibility(vm.isDarkModeModule(module) ? View.VISIBLE : View.GONE);
        // The theme name is read once per bind and not observed, so a later change shows only
        // after the next rebind.
        itemValue.setText(vm.themeTypeName.getValue());
    }
}

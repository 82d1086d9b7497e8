/*
 * Binds one entry of the more menu from a NavigationItem (id 23) and a MoreMenuViewModel (id 58).
 * Both must be set before anything is drawn. Setting either one stores it and requests a rebind;
 * the item is also registered as local field 0, so its changes mark the binding dirty.
 * executeBindings sets the icon, a title looked up among the config's visible menu modules and the
 * badge text from the view model, showing the badge only when the count is above 0. A click on the
 * row passes the item to the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems;
import com.velsazo.mijnstucommapp.controller.screens.moremenu.MoreMenuViewModel;
import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of menu_more_list_item (23 = NavigationItem, 58 = MoreMenuViewModel): the item's icon, its
 * config title and its badge count (shown above 0); a click opens it through the view model.
 */
public class MenuMoreListItemBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.menuIcon, 1);
        sViewsWithIds.put(R.id.menuTitle, 2);
        sViewsWithIds.put(R.id.menuBadge, 3);
    }

    @NonNull public final ImageView menuIcon;
    @NonNull public final TextView menuTitle;
    @NonNull public final TextView menuBadge;

    @Nullable
    protected NavigationItem item;
    @Nullable
    protected MoreMenuViewModel viewModel;
    private boolean dirty = true;

    public MenuMoreListItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private MenuMoreListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field, used for the item under id 0.
        super(bindingComponent, root, 1);
        this.menuIcon = (ImageView) bindings[1];
        this.menuTitle = (TextView) bindings[2];
        this.menuBadge = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        // Both are read at click time; if either is missing the click does nothing.
        root.setOnClickListener(v -> {
            if (viewModel != null && item != null) viewModel.onMenuItemClicked(item);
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
            this.item = (NavigationItem) variable;
            // Registering again under id 0 replaces the observer on the previous item, so only
            // changes to the current item trigger rebinds.
            updateRegistration(0, item);
        } else if (BR.viewModel == variableId) {
            this.viewModel = (MoreMenuViewModel) variable;
        } else {
            return false;
        }
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    /**
     * Scans the config's visible modules for one whose name() equals the item's module key and
     * returns that module's title. With no match the raw key is shown: key "NEWS" gives the NEWS
     * module's title if that module is visible, and "NEWS" otherwise.
     */
    private static String titleOf(NavigationItem item) {
        // A new provider is built on each call, which is once per executeBindings.
        final ConfigProviderMenuItems config = new ConfigProviderMenuItems();
        for (ConfigModule module : config.getVisibleMenuModulesFromConfig()) {
            if (module.name().equals(item.getModuleKey())) {
                return config.getTitleFromModule(module);
            }
        }
        return item.getModuleKey();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final NavigationItem navigationItem = item;
        final MoreMenuViewModel vm = viewModel;
        // Nothing is bound until both are set, so the order of the two setVariable calls does not
        // matter.
        if (navigationItem == null || vm == null) {
            return;
        }
        menuIcon.setImageResource(navigationItem.getIconRes());
        menuTitle.setText(titleOf(navigationItem));
        menuBadge.setText(vm.getBadgeText(navigationItem));
        // A count of 0 or below hides the badge; its text is still set first.
        menuBadge.setVisibility(navigationItem.getBadgeCount() > 0 ? View.VISIBLE : View.GONE);
    }
}

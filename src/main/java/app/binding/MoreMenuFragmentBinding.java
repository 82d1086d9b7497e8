/*
 * Binds the more menu screen to a MoreMenuViewModel (id 58) and an openWebsite Runnable (id 30).
 * The constructor wires each row's click: share uses a static helper, the website row runs the
 * Runnable when one is set, and the other rows call the view model. executeBindings observes the
 * model's menuItems LiveData as local field 0 and passes its current value to the navigation list.
 * It also shows or hides each optional row from the model's flags and writes the version text.
 * Without a view model it binds nothing.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.moremenu.MoreMenuFragment;
import com.velsazo.mijnstucommapp.controller.screens.moremenu.MoreMenuViewModel;
import com.velsazo.rocwestbrabant.R;

import app.util.CommonIntentsUtils;

/**
 * Binding of more_menu_fragment (58 = MoreMenuViewModel, 30 = openWebsite Runnable): the config's
 * menu items in navigationList (app:navigationItems = viewModel.menuItems), then the settings, about,
 * logout and version rows.
 */
public class MoreMenuFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 9 match the casts in the private constructor; 0 is the root NestedScrollView.
        sViewsWithIds.put(R.id.navigationList, 1);
        sViewsWithIds.put(R.id.settingsRow, 2);
        sViewsWithIds.put(R.id.shareRow, 3);
        sViewsWithIds.put(R.id.feedbackRow, 4);
        sViewsWithIds.put(R.id.rateRow, 5);
        sViewsWithIds.put(R.id.betaTesterRow, 6);
        sViewsWithIds.put(R.id.websiteRow, 7);
        sViewsWithIds.put(R.id.logoutRow, 8);
        sViewsWithIds.put(R.id.versionText, 9);
    }

    @NonNull public final NestedScrollView swipeRefresh;
    @NonNull public final RecyclerView navigationList;
    @NonNull public final TextView settingsRow;
    @NonNull public final TextView shareRow;
    @NonNull public final TextView feedbackRow;
    @NonNull public final TextView rateRow;
    @NonNull public final TextView betaTesterRow;
    @NonNull public final TextView websiteRow;
    @NonNull public final TextView logoutRow;
    @NonNull public final TextView versionText;

    @Nullable
    protected MoreMenuViewModel viewModel;
    private boolean dirty = true;
    @Nullable
    protected Runnable openWebsite;

    public MoreMenuFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots: the root and nine mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private MoreMenuFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field: the menuItems LiveData under id 0.
        super(bindingComponent, root, 1);
        this.swipeRefresh = (NestedScrollView) bindings[0];
        this.navigationList = (RecyclerView) bindings[1];
        this.settingsRow = (TextView) bindings[2];
        this.shareRow = (TextView) bindings[3];
        this.feedbackRow = (TextView) bindings[4];
        this.rateRow = (TextView) bindings[5];
        this.betaTesterRow = (TextView) bindings[6];
        this.websiteRow = (TextView) bindings[7];
        this.logoutRow = (TextView) bindings[8];
        this.versionText = (TextView) bindings[9];
        // Clears the root's tag before setRootTag stores this binding on it.
        this.swipeRefresh.setTag(null);
        // These listeners read viewModel when clicked, not when set, so a model assigned later is
        // the one used.
        settingsRow.setOnClickListener(v -> viewModel.openSettings());
        shareRow.setOnClickListener(v -> CommonIntentsUtils.shareApp());
        feedbackRow.setOnClickListener(v -> viewModel.sendSupportEmail());
        rateRow.setOnClickListener(v -> viewModel.rateApp());
        betaTesterRow.setOnClickListener(v -> viewModel.openBetaTester());
        // The website action comes from the openWebsite variable rather than the view model; with
        // none set the row does nothing.
        websiteRow.setOnClickListener(v -> {
            if (openWebsite != null) openWebsite.run();
        });
        logoutRow.setOnClickListener(v -> viewModel.showLogoutDialog());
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
        if (BR.viewModel == variableId) {
            this.viewModel = (MoreMenuViewModel) variable;
        } else if (BR.openWebsite == variableId) {
            this.openWebsite = (Runnable) variable;
        } else {
            return false;
        }
        // Both variables request a rebind. executeBindings never reads openWebsite, so in that
        // case the pass redraws the same views.
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take up no space.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final MoreMenuViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Registering on each pass keeps the observer on the current model's menuItems; a change
        // then reaches onFieldChange and causes a rebind.
        updateLiveDataRegistration(0, vm.menuItems);
        // Passes the current list, which is null until menuItems holds a value.
        MoreMenuFragment.setNavigationItems(navigationList, vm.menuItems.getValue());
        show(settingsRow, vm.isSettingsEnabled());
        show(shareRow, vm.shouldShowShareApp());
        show(feedbackRow, vm.shouldShowFeedback());
        show(rateRow, vm.shouldShowRateApp());
        show(betaTesterRow, vm.shouldShowBetaTester());
        // The website row's visibility follows the about-section flag.
        show(websiteRow, vm.isAboutSectionEnabled());
        // Formats R.string.more_version with appVersion as its argument; the version shows only if
        // that string has a format placeholder.
        versionText.setText(versionText.getContext().getString(R.string.more_version, vm.appVersion));
    }
}

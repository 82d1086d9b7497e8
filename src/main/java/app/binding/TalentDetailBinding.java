/*
 * Binds the talent match detail screen. setVariable stores the view model and fetches its three
 * LiveData once, setMatch stores the match, and both then call invalidateAll. executeBindings
 * registers four LiveData so their changes reach onFieldChange, which marks the binding dirty and
 * schedules a new pass. Each pass fills every view from the current values. The click listeners
 * call into viewModel when tapped, with no null check on it, so the view model has to be set
 * before the views can be tapped.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.talent.detail.TalentDetailViewModel;
import com.velsazo.mijnstucommapp.models.talent.ContactTypes;
import com.velsazo.mijnstucommapp.models.talent.Match;
import com.velsazo.rocwestbrabant.R;

import app.base.DetailItem;
import app.base.ViewBindingAdapters;

/**
 * Binding of talent_detail_fragment (58 = TalentDetailViewModel, variable match): title, company
 * and logo, then per tab (viewModel.tabPosition) the vacancy's location with the apply button
 * (shown for a WEB contact type with an apply URL), or the company's website.
 */
public class TalentDetailBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root and the nine named views take slots 1 to 9, giving the count of 10
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.companyLogo, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.companyText, 3);
        sViewsWithIds.put(R.id.tabLayout, 4);
        sViewsWithIds.put(R.id.vacancyTab, 5);
        sViewsWithIds.put(R.id.locationText, 6);
        sViewsWithIds.put(R.id.applyButton, 7);
        sViewsWithIds.put(R.id.websiteText, 8);
        sViewsWithIds.put(R.id.contactMeButton, 9);
    }

    @NonNull public final ImageView companyLogo;
    @NonNull public final TextView titleText;
    @NonNull public final TextView companyText;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final View vacancyTab;
    @NonNull public final TextView locationText;
    @NonNull public final View applyButton;
    @NonNull public final TextView websiteText;
    @NonNull public final View contactMeButton;

    @Nullable
    protected TalentDetailViewModel viewModel;
    @Nullable
    protected Match match;
    private LiveData<Drawable> companyLogoData;
    private LiveData<Boolean> canApply;
    private LiveData<Boolean> hasDirectContact;
    private boolean dirty = true;

    public TalentDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private TalentDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one for each LiveData registered in executeBindings at indices 0 to
        // 3.
        super(bindingComponent, root, 4);
        this.companyLogo = (ImageView) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.companyText = (TextView) bindings[3];
        this.tabLayout = (TabLayout) bindings[4];
        this.vacancyTab = (View) bindings[5];
        this.locationText = (TextView) bindings[6];
        this.applyButton = (View) bindings[7];
        this.websiteText = (TextView) bindings[8];
        this.contactMeButton = (View) bindings[9];
        ((View) bindings[0]).setTag(null);
        // When no match is set, the apply URL is passed as null.
        applyButton.setOnClickListener(v -> viewModel.sendContactRequest(match == null ? null : match.getApplyUrl()));
        contactMeButton.setOnClickListener(v -> viewModel.openContactMe());
        websiteText.setOnClickListener(v -> {
            // Each step of the chain is checked, so a tap without a match, company or website does
            // nothing.
            if (match != null && match.getCompany() != null && match.getCompany().getWebsite() != null) {
                viewModel.openUrl(match.getCompany().getWebsite());
            }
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

    /**
     * The match is set through this setter rather than through setVariable, and it triggers a full
     * rebind.
     */
    public void setMatch(@Nullable Match match) {
        this.match = match;
        invalidateAll();
    }

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentDetailViewModel) variable;
        // Each call makes a new LiveData, so they are made once.
        companyLogoData = viewModel.getCompanyLogo();
        // canApply asks the view model whether the match has the WEB contact type, passing that
        // type by its value.
        canApply = viewModel.getHasContactType(ContactTypes.WEB.getValue());
        hasDirectContact = viewModel.getHasDirectContact();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change in a registered LiveData marks the whole binding dirty. Returning true tells
        // the framework to schedule a rebind, after which executeBindings rewrites every view.
        dirty = true;
        return true;
    }

    /**
     * Joins the item's title resource and its text with a colon. For example, a title string
     * "Location" and text "City" give "Location: City".
     */
    private static String row(TextView view, DetailItem item) {
        return view.getContext().getString(item.getTitleResId()) + ": " + item.getText();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final TalentDetailViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // These indices must stay within the local field count of 4 set in the constructor.
        // Registering the same LiveData again on a later pass leaves its existing observation in
        // place.
        updateLiveDataRegistration(0, companyLogoData);
        updateLiveDataRegistration(1, canApply);
        updateLiveDataRegistration(2, vm.getTabPosition());
        updateLiveDataRegistration(3, hasDirectContact);
        // A null tab is treated as the first tab. Null or 0 shows the vacancy tab and hides the
        // website. 1 hides the vacancy tab and shows the website. Any other value, such as 2,
        // hides both.
        final Integer tab = vm.getTabPosition().getValue();
        titleText.setText(match == null ? null : match.getTitle());
        companyText.setText(match == null || match.getCompany() == null ? null : match.getCompany().getName());
        // loadImage receives both the company's logo URL and the current drawable from
        // companyLogoData, and either one may be null.
        ViewBindingAdapters.loadImage(companyLogo, match == null || match.getCompany() == null ? null : match.getCompany().getLogoUrl(), companyLogoData.getValue());
        vacancyTab.setVisibility(tab == null || tab == 0 ? View.VISIBLE : View.GONE);
        websiteText.setVisibility(tab != null && tab == 1 ? View.VISIBLE : View.GONE);
        locationText.setText(row(locationText, vm.getLocationInfo(match)));
        websiteText.setText(row(websiteText, vm.getWebsiteInfo(match)));
        // Boolean.TRUE.equals treats a null LiveData value as false, so both buttons stay hidden
        // until their values arrive.
        applyButton.setVisibility(Boolean.TRUE.equals(canApply.getValue()) ? View.VISIBLE : View.GONE);
        contactMeButton.setVisibility(Boolean.TRUE.equals(hasDirectContact.getValue()) ? View.VISIBLE : View.GONE);
    }
}

/*
 * Binds one talent match row: a title, a company location text and a company icon inside a
 * clickable root layout. Setting the match or the overview view model records a dirty bit and
 * requests a rebind. executeBindings then snapshots and clears the bits and applies only the parts
 * whose inputs changed. The title comes from the match alone, while the icon and the location text
 * are recomputed when either variable changes. A tap hands the current match to the view model's
 * onMatchClicked.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.talent.overview.TalentOverviewViewModel;
import com.velsazo.mijnstucommapp.models.talent.Company;
import com.velsazo.mijnstucommapp.models.talent.Match;

import app.base.ViewBindingAdapters;
import app.binding.callbacks.BuddyProfileClickListener;

public class TalentMatchItemBinding extends TalentMatchItemBindingBase implements BuddyProfileClickListener.ClickHandler {

    /**
     * No included layouts and no id-only views, so mapBindings receives null for both.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // listeners
    @NonNull
    private final View.OnClickListener mCallback32;

    public TalentMatchItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns four views in slot order, the root layout first; the other three are
        // handed to the base class in the super call.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TalentMatchItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.companyIcon.setTag(null);
        this.companyLocationText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback32 = new BuddyProfileClickListener(this, 1);
        // The click listener above carries this binding as handler and source id 1, and onClick
        // ignores the id. invalidateAll then makes the first pass apply everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is in every mask tested below (0x4, 0x5, 0x7), so a full rebind redoes
                // each view and attaches the click listener.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // 23: item, 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The match arrives under the item id; an unknown id returns false, and a value of the
        // wrong type fails its cast.
        if (BR.item == variableId) {
            setMatch((Match) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((TalentOverviewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMatch(@Nullable Match Match) {
        this.mMatch = Match;
        synchronized(this) {
            // Bit 0x1 is in masks 0x5 and 0x7, so a new match redoes the title, the icon and the
            // location text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setViewModel(@Nullable TalentOverviewViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 is only in 0x7, so a new view model redoes the icon and the location text
            // but leaves the title.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // match
        Match match = mMatch;
        // viewModel
        TalentOverviewViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model set the tap is dropped; a null match is passed on as it is.
        if (viewModelJavaLangObjectNull) {
            viewModel.onMatchClicked(match);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under the setters' lock, so bits set during this pass stay
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.getCompanyLocationText(match)
        java.lang.String viewModelGetCompanyLocationTextMatch;
        // match
        Match match = mMatch;
        // viewModel
        TalentOverviewViewModel viewModel = mViewModel;
        // match.getCompany()
        Company matchGetCompany;
        // viewModel.getCompanyIcon(match)
        Drawable viewModelGetCompanyIconMatch;
        // match.getTitle()
        java.lang.String matchGetTitle;
        // match.getCompany().getLogoUrl()
        java.lang.String matchGetCompanyGetLogoUrl = null;

        // Example: after setViewModel alone the flags are 0x2, and 0x2 & 0x5 is zero. The title is
        // therefore null here and is also not applied below, so the shown title stays as it was.
        if ((dirtyFlags & 0x7L) != 0) {
                // read match.getTitle()
                matchGetTitle = (dirtyFlags & 0x5L) != 0 && match != null ? match.getTitle() : null;
                // The company is read whenever the match is non-null, even after a view-model-only
                // change, because its logo URL feeds the icon that updates under 0x7.
                if (match != null) {
                        // read match.getCompany()
                        matchGetCompany = match.getCompany();
                }
                else {
                        matchGetCompany = null;
                }
                if (viewModel != null) {
                        // read viewModel.getCompanyIcon(match)
                        viewModelGetCompanyIconMatch = viewModel.getCompanyIcon(match);
                        // read viewModel.getCompanyLocationText(match)
                        viewModelGetCompanyLocationTextMatch = viewModel.getCompanyLocationText(match);
                }
                else {
                        // A missing view model gives a null location text and a null icon
                        // drawable.
                        viewModelGetCompanyLocationTextMatch = null;
                        viewModelGetCompanyIconMatch = null;
                }
                // A match without a company leaves the logo URL null.
                if (matchGetCompany != null) {
                        // read match.getCompany().getLogoUrl()
                        matchGetCompanyGetLogoUrl = matchGetCompany.getLogoUrl();
                }
        }
        else {
                // Placeholders for the case with no relevant bit; they are never applied, since
                // every view update below is gated by a mask.
                viewModelGetCompanyLocationTextMatch = null;
                matchGetTitle = null;
                viewModelGetCompanyIconMatch = null;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback32);
            // On a full rebind the root is also made clickable, together with attaching the
            // listener.
            ViewBindingAdapters.setClickable(this.mboundView0, true);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The logo URL and the view model's drawable go together to
            // ViewBindingAdapters.loadImage in one call.
            ViewBindingAdapters.loadImage(this.companyIcon, matchGetCompanyGetLogoUrl, viewModelGetCompanyIconMatch);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.companyLocationText, viewModelGetCompanyLocationTextMatch);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, matchGetTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): match
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}

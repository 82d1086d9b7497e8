/*
 * Binds one timetable subscription row: a name text, an action icon and a root view that handles a
 * click and a long click. Setters for the subscription and the settings view model each set a
 * dirty bit and request a rebind. executeBindings takes and clears the bits and recomputes only
 * the outputs whose inputs changed. The icon and its selected state depend on both variables, so
 * they are redone when either changes, while the name depends on the subscription alone. Both
 * listeners pass the subscription held at the moment of the gesture to the view model.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.timetable.settings.TimetableSettingsViewModel;
import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.rocwestbrabant.R;

import app.base.ViewBindingAdapters;
import app.binding.callbacks.BuddyProfileClickListener;
import app.binding.callbacks.OnLongClickListenerImpl;

public class SubscriptionItemBinding extends SubscriptionItemBindingBase implements OnLongClickListenerImpl.LongClickHandler, BuddyProfileClickListener.ClickHandler {

    /**
     * No included layouts and no id-only views, so mapBindings receives null for both.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // listeners
    @NonNull
    private final View.OnLongClickListener mCallback27;
    @NonNull
    private final View.OnClickListener mCallback28;

    public SubscriptionItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns three views in slot order: the root layout at 0, the name text at 1
        // and the action icon at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SubscriptionItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[1]
            );
        this.actionIcon.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback27 = new OnLongClickListenerImpl(this, 1);
        // The long click listener gets source id 1 and the click listener source id 2, both with
        // this binding as handler; neither onLongClick nor onClick below reads the id.
        mCallback28 = new BuddyProfileClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 appears in every mask tested in executeBindings (0x4, 0x5, 0x7), so
                // setting it alone redoes all views and attaches the listeners and accessibility
                // labels.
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
        // The subscription arrives under the item id. An unknown id returns false, and a value of
        // the wrong type fails its cast.
        if (BR.item == variableId) {
            setSubscription((Subscription) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((TimetableSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSubscription(@Nullable Subscription Subscription) {
        this.mSubscription = Subscription;
        synchronized(this) {
            // Bit 0x1 is in masks 0x5 and 0x7, so a new subscription recomputes both the name and
            // the icon.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setViewModel(@Nullable TimetableSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 is only in mask 0x7: a new view model redoes the icon and its selected state
            // but leaves the name text alone.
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
    public final boolean onLongClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // subscription
        Subscription subscription = mSubscription;
        // viewModel
        TimetableSettingsViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // The view model's answer is returned so the view knows whether the long press was
        // consumed. With no view model set the method returns false and the press is not consumed.
        if (viewModelJavaLangObjectNull) {
            return viewModel.onSubscriptionLongClick(subscription);
        }
        return false;
    }
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // subscription
        Subscription subscription = mSubscription;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        TimetableSettingsViewModel viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // Without a view model the tap does nothing; a null subscription is passed on as it is.
        if (viewModelJavaLangObjectNull) {
            viewModel.onSubscriptionClick(subscription);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under the setters' lock, so a bit set while views are
            // being updated survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // subscription.getName()
        java.lang.String subscriptionGetName = null;
        // subscription
        Subscription subscription = mSubscription;
        // viewModel.hasExpandableOptions(subscription) ? R.drawable.ic_chevron_right : R.drawable.ic_delete
        Drawable actionIconDrawable = null;
        // viewModel.hasSubscriptionActions(subscription)
        boolean viewModelHasSubscriptionActionsSubscription = false;
        // viewModel
        TimetableSettingsViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {
                // The name is read only when the subscription changed or on a full rebind; after a
                // view-model-only change it stays null here and is not applied below either.
                if ((dirtyFlags & 0x5L) != 0 && subscription != null) {
                        // read subscription.getName()
                        subscriptionGetName = subscription.getName();
                }
                // viewModel.hasExpandableOptions(subscription)
                boolean viewModelHasExpandableOptionsSubscription = false;
                // Without a view model both queries stay false, which gives the delete icon and an
                // unselected icon.
                if (viewModel != null) {
                        viewModelHasSubscriptionActionsSubscription = viewModel.hasSubscriptionActions(subscription);
                        viewModelHasExpandableOptionsSubscription = viewModel.hasExpandableOptions(subscription);
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        dirtyFlags |= viewModelHasExpandableOptionsSubscription ? 0x10L : 0x8L;
                }
                // Example: hasExpandableOptions true gives the chevron; false, or no view model,
                // gives the delete icon. The drawable is resolved through the icon's own context.
                actionIconDrawable = AppCompatResources.getDrawable(this.actionIcon.getContext(), viewModelHasExpandableOptionsSubscription ? R.drawable.ic_chevron_right : R.drawable.ic_delete);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnLongClickListener(mCallback27);
            this.mboundView0.setOnClickListener(mCallback28);
            // The two string resources are passed as the click and long click accessibility
            // labels; like the listeners, they are set only on a full rebind.
            ViewBindingAdapters.setAccessibilityLabels(this.mboundView0, R.string.timetable_subscription_item_access_click, R.string.timetable_subscription_item_access_long_click);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The icon's selected state follows hasSubscriptionActions, so it can change when only
            // the view model is replaced.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.actionIcon, actionIconDrawable);
            ViewBindingAdapters.setSelected(this.actionIcon, viewModelHasSubscriptionActionsSubscription);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, subscriptionGetName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): subscription
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}

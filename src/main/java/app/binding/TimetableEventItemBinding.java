/*
 * Binds one timetable event row: name, location, start and end times, a status label, a highlight
 * bar, a status dot, a spacer, and extra and bottom texts on a clickable root layout. Two
 * variables feed it: the event and a TimetableEventActions object. Their setters set bits 0x1 and
 * 0x2, a full invalidate sets 0x4, and executeBindings snapshots and clears those bits under a
 * lock. Values read only from the event are recomputed under mask 0x5, while anything that asks
 * the actions object is recomputed under 0x7. The status label also depends on two local bits,
 * 0x1000 and 0x4000, which are set only when the event and its status are both present.
 */
package app.binding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.models.timetable.Status;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import app.base.ViewBindingAdapters;
import app.binding.callbacks.BuddyProfileClickListener;
import app.timetable.TimetableEventActions;

public class TimetableEventItemBinding extends TimetableEventItemBindingBase implements BuddyProfileClickListener.ClickHandler {

    /**
     * No included layouts and no id-only views, so mapBindings receives null for both.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // listeners
    @NonNull
    private final View.OnClickListener mCallback18;

    public TimetableEventItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns eleven views in slot order; slot 0 is the ConstraintLayout root, and
        // all of them are handed to the base class in the super call.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private TimetableEventItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (ImageView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[9]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[7]
            , (TextView) bindings[2]
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            );
        // Clearing each tag removes the binding markers by which these views were found.
        this.locationText.setTag(null);
        this.extraText.setTag(null);
        this.dotImage.setTag(null);
        this.endTimeText.setTag(null);
        this.highlightBar.setTag(null);
        this.rootLayout.setTag(null);
        this.timeSpacer.setTag(null);
        this.startTimeText.setTag(null);
        this.statusText.setTag(null);
        this.bottomText.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback18 = new BuddyProfileClickListener(this, 1);
        // The click listener above carries this binding as handler and source id 1, and onClick
        // ignores the id; invalidateAll then schedules a full first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is contained in masks 0x5 and 0x7 and is also tested alone, so it forces
                // every view update and attaches the click listener.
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
        // The item id sets the event and the viewModel id sets the actions object; an unknown id
        // returns false, and a value of the wrong type fails its cast.
        if (BR.item == variableId) {
            setEvent((TimetableEvent) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((TimetableEventActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEvent(@Nullable TimetableEvent Event) {
        this.mTimetableEvent = Event;
        synchronized(this) {
            // Bit 0x1 is in 0x5 and 0x7, so a new event redoes both the event-only values and all
            // values that ask the actions object.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable TimetableEventActions ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 sits only in 0x7, so a new actions object leaves the name, location text,
            // highlight bar and status label untouched.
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
        // event
        TimetableEvent event = mTimetableEvent;
        // viewModel
        TimetableEventActions viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no actions object the tap is ignored; a null event is passed on as it is.
        if (viewModelJavaLangObjectNull) {
            viewModel.onEventClick(event);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under the setters' lock, so a bit set during this pass
            // remains for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // event
        TimetableEvent event = mTimetableEvent;
        // viewModel
        TimetableEventActions viewModel = mViewModel;
        // viewModel.isSpaced(event) ? small margin : zero
        float extraTextMargin = 0.0F;
        // event.getNameLong()
        java.lang.String eventGetNameLong;
        // event.getStatus()
        Status eventGetStatus;
        // event.getStatus() != null, later also event != null
        boolean eventGetStatusJavaLangObjectNull;
        // event != null
        boolean eventJavaLangObjectNull;
        // event.getHighlighted() ? View.VISIBLE : View.GONE
        int highlightBarViewVISIBLE;
        // viewModel.formatTime(event.endDate)
        java.lang.String viewModelFormatTimeEventEndDate;
        // viewModel.isSpaced(event) ? small margin : zero
        float timeSpacerMargin;
        // viewModel.showLocation(event) ? View.VISIBLE : View.GONE
        int viewModelShowLocationEventViewVISIBLEViewGONE;
        // viewModel.isActive(event) ? green dot : disabled dot
        Drawable dotImageDrawable;
        // viewModel.showExtra(event) ? View.VISIBLE : View.GONE
        int viewModelShowExtraEventViewVISIBLEViewGONE;
        // viewModel.showTimeSpacer(event) ? View.VISIBLE : View.GONE
        int viewModelShowTimeSpacerEventViewVISIBLEViewGONE;
        // viewModel.getBackgroundColor(event)
        java.lang.String viewModelGetBackgroundColorEvent;
        // viewModel.showBottom(event) ? View.VISIBLE : View.GONE
        int viewModelShowBottomEventViewVISIBLEViewGONE;
        // event.getStatus() != null ? View.VISIBLE : View.GONE
        int statusTextViewVISIBLE;
        // viewModel.formatTime(event.startDate)
        java.lang.String viewModelFormatTimeEventStartDate;
        // event.getLocationString()
        java.lang.String eventGetLocationString;

        if ((dirtyFlags & 0x7L) != 0) {
                // Event-only values are read only when the event changed or on a full rebind;
                // otherwise they get placeholders in the else branch and are not applied.
                if ((dirtyFlags & 0x5L) != 0) {
                        boolean eventGetHighlighted;
                        // A null event yields null texts, no highlight and no status.
                        if (event != null) {
                                eventGetNameLong = event.getNameLong();
                                eventGetHighlighted = event.getHighlighted();
                                eventGetLocationString = event.getLocationString();
                                eventGetStatus = event.getStatus();
                        }
                        else {
                                eventGetNameLong = null;
                                eventGetHighlighted = false;
                                eventGetLocationString = null;
                                eventGetStatus = null;
                        }
                        if ((dirtyFlags & 0x5L) != 0) {
                                dirtyFlags |= eventGetHighlighted ? 0x10L : 0x8L;
                        }
                        // The flag starts true and is cleared only when the status is null, so
                        // true means a status exists. That choice then makes the status text
                        // VISIBLE or GONE.
                        eventGetStatusJavaLangObjectNull = true;
                        eventJavaLangObjectNull = (event) != (null);
                        if ((dirtyFlags & 0x5L) != 0) {
                                dirtyFlags |= eventJavaLangObjectNull ? 0x100000L : 0x80000L;
                        }
                        // Example: getHighlighted true shows the highlight bar; false, or a null
                        // event, gives GONE.
                        highlightBarViewVISIBLE = eventGetHighlighted ? View.VISIBLE : View.GONE;
                        if (eventGetStatus == null) {
                                eventGetStatusJavaLangObjectNull = false;
                        }
                        if ((dirtyFlags & 0x5L) != 0) {
                                dirtyFlags |= eventGetStatusJavaLangObjectNull ? 0x4000000L : 0x2000000L;
                        }
                        if (!eventGetStatusJavaLangObjectNull) {
                                statusTextViewVISIBLE = View.GONE;
                        }
                        else {
                                statusTextViewVISIBLE = View.VISIBLE;
                        }
                }
                else {
                        // These placeholders are never applied, because the views they feed are
                        // updated only under 0x5.
                        eventGetNameLong = null;
                        highlightBarViewVISIBLE = 0;
                        eventGetStatusJavaLangObjectNull = false;
                        eventGetLocationString = null;
                        eventGetStatus = null;
                        eventJavaLangObjectNull = false;
                        statusTextViewVISIBLE = 0;
                }
                // event.startDate / event.endDate
                java.lang.String eventStartDate;
                java.lang.String eventEndDate;
                // The date fields are read on every 0x7 pass, because formatTime is an actions
                // call and must be redone when either variable changes.
                if (event != null) {
                        eventStartDate = event.startDate;
                        eventEndDate = event.endDate;
                }
                else {
                        eventStartDate = null;
                        eventEndDate = null;
                }
                boolean viewModelIsSpacedEvent;
                boolean viewModelShowTimeSpacerEvent;
                boolean viewModelShowLocationEvent;
                boolean viewModelIsActiveEvent;
                boolean viewModelShowBottomEvent;
                boolean viewModelShowExtraEvent;
                // Without an actions object every query is false and the background color is null.
                // Location, spacer, extra and bottom views are then hidden, and the dot uses the
                // disabled drawable.
                if (viewModel != null) {
                        viewModelIsSpacedEvent = viewModel.isSpaced(event);
                        viewModelShowTimeSpacerEvent = viewModel.showTimeSpacer(event);
                        viewModelShowLocationEvent = viewModel.showLocation(event);
                        viewModelIsActiveEvent = viewModel.isActive(event);
                        viewModelShowBottomEvent = viewModel.showBottom(event);
                        viewModelGetBackgroundColorEvent = viewModel.getBackgroundColor(event);
                        viewModelShowExtraEvent = viewModel.showExtra(event);
                }
                else {
                        viewModelShowExtraEvent = false;
                        viewModelIsSpacedEvent = false;
                        viewModelShowTimeSpacerEvent = false;
                        viewModelShowLocationEvent = false;
                        viewModelIsActiveEvent = false;
                        viewModelShowBottomEvent = false;
                        viewModelGetBackgroundColorEvent = null;
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        if (viewModelIsSpacedEvent) {
                                dirtyFlags |= 0x10000L;
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                                dirtyFlags |= 0x800000L;
                        }
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        dirtyFlags |= viewModelShowTimeSpacerEvent ? 0x100L : 0x80L;
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        dirtyFlags |= viewModelShowLocationEvent ? 0x400L : 0x200L;
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        dirtyFlags |= viewModelIsActiveEvent ? 0x40L : 0x20L;
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        dirtyFlags |= viewModelShowBottomEvent ? 0x400000L : 0x200000L;
                }
                if ((dirtyFlags & 0x7L) != 0) {
                        dirtyFlags |= viewModelShowExtraEvent ? 0x40000L : 0x20000L;
                }
                // formatTime receives the raw date strings, which are null when the event is null.
                if (viewModel != null) {
                        viewModelFormatTimeEventStartDate = viewModel.formatTime(eventStartDate);
                        viewModelFormatTimeEventEndDate = viewModel.formatTime(eventEndDate);
                }
                else {
                        viewModelFormatTimeEventEndDate = null;
                        viewModelFormatTimeEventStartDate = null;
                }
                // Each margin is resolved through its own view's resources; getDimension returns
                // the value in pixels as a float.
                Resources timeSpacerGetResources = this.timeSpacer.getResources();
                // Example: isSpaced true gives both the time spacer and the extra text the small
                // content margin; false gives the zero_dp dimension for both.
                timeSpacerMargin = viewModelIsSpacedEvent ? timeSpacerGetResources.getDimension(R.dimen.vertical_margin_of_content_to_content_small)
                        : timeSpacerGetResources.getDimension(R.dimen.zero_dp);
                Resources extraTextGetResources = this.extraText.getResources();
                extraTextMargin = viewModelIsSpacedEvent ? extraTextGetResources.getDimension(R.dimen.vertical_margin_of_content_to_content_small)
                        : extraTextGetResources.getDimension(R.dimen.zero_dp);
                viewModelShowTimeSpacerEventViewVISIBLEViewGONE = viewModelShowTimeSpacerEvent ? View.VISIBLE : View.GONE;
                viewModelShowLocationEventViewVISIBLEViewGONE = viewModelShowLocationEvent ? View.VISIBLE : View.GONE;
                // Active events get the green dot and all others the disabled dot, resolved
                // through the dot image's context.
                dotImageDrawable = AppCompatResources.getDrawable(this.dotImage.getContext(), viewModelIsActiveEvent ? R.drawable.ic_circle_green : R.drawable.ic_timetable_dot_disabled);
                viewModelShowExtraEventViewVISIBLEViewGONE = viewModelShowExtraEvent ? View.VISIBLE : View.GONE;
                viewModelShowBottomEventViewVISIBLEViewGONE = viewModelShowBottomEvent ? View.VISIBLE : View.GONE;
        }
        else {
                // No relevant bit is set, so these placeholders are never applied to a view.
                viewModelShowExtraEventViewVISIBLEViewGONE = 0;
                dotImageDrawable = null;
                statusTextViewVISIBLE = 0;
                viewModelFormatTimeEventEndDate = null;
                timeSpacerMargin = 0.0F;
                eventGetLocationString = null;
                eventGetNameLong = null;
                highlightBarViewVISIBLE = 0;
                viewModelGetBackgroundColorEvent = null;
                viewModelShowLocationEventViewVISIBLEViewGONE = 0;
                eventGetStatusJavaLangObjectNull = false;
                viewModelShowBottomEventViewVISIBLEViewGONE = 0;
                eventGetStatus = null;
                eventJavaLangObjectNull = false;
                viewModelFormatTimeEventStartDate = null;
                viewModelShowTimeSpacerEventViewVISIBLEViewGONE = 0;
        }
        // The status parts are recomputed only for event changes or full rebinds.
        if ((dirtyFlags & 0x5L) != 0) {
                // the status is shown only when both the event and its status are present
                if (!eventJavaLangObjectNull) {
                        eventGetStatusJavaLangObjectNull = false;
                }
                if ((dirtyFlags & 0x5L) != 0) {
                        // Example: an event with a status sets local bits 0x1000 and 0x4000, so
                        // the label string and tint color are resolved next. Otherwise bits 0x800
                        // and 0x2000 are set instead, and neither value is resolved.
                        if (eventGetStatusJavaLangObjectNull) {
                                dirtyFlags = dirtyFlags | 0x1000L | 0x4000L;
                        }
                        else {
                                dirtyFlags = dirtyFlags | 0x800L | 0x2000L;
                        }
                }
        }
        else {
                // Outside mask 0x5 the flag is forced false, so the status outputs fall to null
                // and 0 and are not applied.
                eventGetStatusJavaLangObjectNull = false;
        }
        // status color
        int statusColor;
        // This runs only when bit 0x4000 is set, which needs a non-null status, so the color
        // resource comes from the status and is resolved through the root view's context.
        if ((dirtyFlags & 0x4000L) != 0) {
                int eventGetStatusGetColorResId = eventGetStatus != null ? eventGetStatus.getColorResId() : 0;
                statusColor = ContextCompat.getColor(getRoot().getContext(), eventGetStatusGetColorResId);
        }
        else {
                statusColor = 0;
        }
        // status label
        java.lang.String statusString;
        if ((dirtyFlags & 0x1000L) != 0) {
                int eventGetStatusGetStringResId = eventGetStatus != null ? eventGetStatus.getStringResId() : 0;
                // Bit 0x1000 likewise needs a present status; its string resource is looked up
                // through the root view's context.
                statusString = getRoot().getContext().getString(eventGetStatusGetStringResId);
        }
        else {
                statusString = null;
        }
        java.lang.String statusTextString;
        if ((dirtyFlags & 0x5L) != 0) {
                // Without a status the label text is null and the tint color is 0.
                statusTextString = eventGetStatusJavaLangObjectNull ? statusString : null;
                if (!eventGetStatusJavaLangObjectNull) {
                        statusColor = 0;
                }
        }
        else {
                statusTextString = null;
                statusColor = 0;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.locationText, eventGetLocationString);
            this.highlightBar.setVisibility(highlightBarViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, statusTextString);
            this.statusText.setVisibility(statusTextViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, eventGetNameLong);
            // The background tint is applied only on API level 21 and later; a color of 0 makes a
            // fully transparent tint list.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                // api target 21
                this.statusText.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(statusColor));
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.locationText.setVisibility(viewModelShowLocationEventViewVISIBLEViewGONE);
            // Both margins and the background color go through ViewBindingAdapters helpers.
            ViewBindingAdapters.setMargin(this.extraText, extraTextMargin);
            this.extraText.setVisibility(viewModelShowExtraEventViewVISIBLEViewGONE);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.dotImage, dotImageDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.endTimeText, viewModelFormatTimeEventEndDate);
            // The background color is passed as the string from getBackgroundColor, which is null
            // when no actions object is set.
            ViewBindingAdapters.setBackgroundColor(this.rootLayout, viewModelGetBackgroundColorEvent);
            ViewBindingAdapters.setMargin(this.timeSpacer, timeSpacerMargin);
            this.timeSpacer.setVisibility(viewModelShowTimeSpacerEventViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.startTimeText, viewModelFormatTimeEventStartDate);
            this.bottomText.setVisibility(viewModelShowBottomEventViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached only on a full rebind; onClick reads the event at tap time,
            // so later setEvent calls need no new listener.
            this.rootLayout.setOnClickListener(mCallback18);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): event
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}

/*
 * Keeps the buddy profile screen in step with a BuddyProfileViewModel. Five LiveData values (photo
 * present, opened via bottom bar, form valid, profile, editing) and the view model itself each own
 * a bit in one dirty mask. executeBindings reads that mask and pushes images, texts, icons,
 * colours and heights only into the view groups whose bits are set. Changes come in through
 * onFieldChange or setViewModel, which set bits and ask for a rebind. User input goes back out
 * through six inverse listeners that copy each text field into the current BuddyProfile, and
 * through click and header callbacks that route into onClick and onChange.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsazo.mijnstucommapp.controller.screens.buddy.master.BuddyProfileViewModel;
import com.velsazo.mijnstucommapp.models.buddy.BuddyProfile;
import com.velsazo.mijnstucommapp.views.CustomHeader;
import com.velsazo.mijnstucommapp.views.NestedScrollViewWithTransparentHeader;
import com.velsazo.rocwestbrabant.R;

import app.base.ViewBindingAdapters;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.binding.callbacks.BuddyProfileClickListener;
import app.binding.callbacks.BuddyProfileRefreshTask;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Implements both callback interfaces itself, so the listeners built in the constructor can hand
 * control back here with a numeric id: 2 for the photo card, 3 for the submit button and 1 for the
 * header task.
 */
public class BuddyProfileBindingImpl extends BuddyProfileBinding implements BuddyProfileClickListener.ClickHandler, BuddyProfileRefreshTask.BuddyProfileChangeHandler {

    /**
     * With no included layouts, mapBindings resolves every view from this layout alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps resource ids of views that have an id but no bound value to their slots in the 25-entry
     * bindings array; slots 0 to 14 belong to the views whose tags the constructor clears.
     */
    @NonNull
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Slots 15 to 24 hold the scroll view, the content column, two guidelines and six text
        // input layouts; they are passed to the superclass, but nothing is bound to them.
        viewsWithIds.put(R.id.nsvwth_result_detail, 15);
        viewsWithIds.put(R.id.buddy_profile_content, 16);
        viewsWithIds.put(R.id.guideline_start, 17);
        viewsWithIds.put(R.id.guideline_end, 18);
        viewsWithIds.put(R.id.til_name, 19);
        viewsWithIds.put(R.id.til_email, 20);
        viewsWithIds.put(R.id.til_telephone, 21);
        viewsWithIds.put(R.id.til_education, 22);
        viewsWithIds.put(R.id.til_hobbies, 23);
        viewsWithIds.put(R.id.til_comments, 24);
    }
    // dirty bits: 0 hasPhoto, 1 fragmentOpenedViaBottomBar, 2 canSubmit, 3 profile, 4 isEditing (a stored profile is edited), 5 viewModel, 6 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * The card is held here rather than in the superclass, and the first pass gives it
     * cardClickListener.
     */
    @NonNull
    private final CardView cardView;
    /**
     * Carries source id 3, which matches the submit case in onClick.
     */
    @NonNull
    private final View.OnClickListener buttonClickListener;
    /**
     * Carries id 1 and becomes the header's left-icon action in the first pass; onChange ignores
     * the id.
     */
    @NonNull
    private final Runnable refreshRunnable;
    /**
     * Carries source id 2, which matches the attachment-dialog case in onClick.
     */
    @NonNull
    private final View.OnClickListener cardClickListener;
    /**
     * viewModel is read once into a local, so the null check and the call use the same object;
     * with no view model a tap does nothing, and ids other than 2 and 3 are ignored.
     */
    @Override
    public final void onClick(int sourceId, @Nullable View view) {
        switch (sourceId) {
            case 3: {
                BuddyProfileViewModel viewModel_ = viewModel;
                if (viewModel_ != null) {
                    viewModel_.submitProfile();
                }
                break;
            }
            case 2: {
                BuddyProfileViewModel viewModel_ = viewModel;
                if (viewModel_ != null) {
                    viewModel_.showAttachmentDialog();
                }
                break;
            }
        }
    }
    /**
     * Decides whether the header's left icon acts as back. Case by case: bottom bar false goes
     * back; true with isEditing false goes back; true with isEditing true does nothing; a null
     * view model or null bottom-bar LiveData does nothing. In the true/true case executeBindings
     * shows the person icon, so that icon never navigates back.
     */
    @Override
    public final void onChange(int id) {
        BuddyProfileViewModel viewModel_ = viewModel;
        if (viewModel_ != null) {

            LiveData<Boolean> viewModelOpenedViaBottomBar = viewModel_.fragmentOpenedViaBottomBar;

            if (viewModelOpenedViaBottomBar != null) {
                // safeUnbox turns a null value into false, so a bottom-bar LiveData that holds no
                // value yet takes the back branch.
                if (ViewDataBinding.safeUnbox(viewModelOpenedViaBottomBar.getValue())) {

                    LiveData<Boolean> viewModelIsEditing = viewModel_.isEditing();

                    // A null isEditing LiveData skips onBackPressed, whereas a LiveData that holds
                    // null unboxes to false and goes back.
                    if ((viewModelIsEditing != null) && !(ViewDataBinding.safeUnbox(viewModelIsEditing.getValue()))) {
                        viewModel_.onBackPressed();
                    }
                }
                else {
                    // Not opened from the bottom bar, the header always shows the chevron, so the
                    // tap always goes back.
                    viewModel_.onBackPressed();
                }
            }
        }
    }
    /**
     * mapBindings walks root and fills a 25-slot array (15 bound views plus the 10 ids in
     * viewsWithIds) before the private constructor casts each slot.
     */
    public BuddyProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, includes, viewsWithIds));
    }
    private BuddyProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of LiveData registration slots, indices 0 to 4, shared by
        // updateLiveDataRegistration and onFieldChange. Each cast must match the slot mapBindings
        // assigned; a mismatch gives a ClassCastException or binds the wrong view.
        super(bindingComponent, root, 5
            , (Button) bindings[13], (TextView) bindings[14], (LinearLayout) bindings[16], (CustomHeader) bindings[1], (ConstraintLayout) bindings[0], (Guideline) bindings[18], (Guideline) bindings[17], (ImageView) bindings[5], (ImageView) bindings[4], (NestedScrollViewWithTransparentHeader) bindings[15], (TextInputEditText) bindings[12], (TextInputEditText) bindings[10], (TextInputEditText) bindings[8], (TextInputEditText) bindings[11], (TextInputEditText) bindings[7], (TextInputEditText) bindings[9], (TextInputLayout) bindings[24], (TextInputLayout) bindings[22], (TextInputLayout) bindings[20], (TextInputLayout) bindings[23], (TextInputLayout) bindings[19], (TextInputLayout) bindings[21], (View) bindings[2], (TextView) bindings[6]
            );
        // Clears the tags of every view bound here, slots 0 to 14.
        this.submitButton.setTag(null);
        this.disclaimerText.setTag(null);
        this.header.setTag(null);
        this.buddyProfileRoot.setTag(null);
        this.foto.setTag(null);
        this.imageBg.setTag(null);
        // cardView is not a superclass field, so it is taken from slot 3 here and its tag cleared
        // like the rest.
        this.cardView = (CardView) bindings[3];
        this.cardView.setTag(null);
        this.commentsField.setTag(null);
        this.educationField.setTag(null);
        this.emailField.setTag(null);
        this.hobbiesField.setTag(null);
        this.nameField.setTag(null);
        this.telephoneField.setTag(null);
        this.headerSpacer.setTag(null);
        this.photoLabel.setTag(null);
        // Tags the root with this binding so the binding can be found from the view.
        setRootTag(root);
        // listeners
        this.buttonClickListener = new BuddyProfileClickListener(this, 3);
        // The three listener fields are final and assigned before invalidateAll asks for the first
        // pass, which attaches them under bit 0x40.
        this.refreshRunnable = new BuddyProfileRefreshTask(this, 1);
        this.cardClickListener = new BuddyProfileClickListener(this, 2);
        // Replaces the all-ones starting mask with just 0x40.
        invalidateAll();
    }

    /**
     * Setting only 0x40 gives a full refresh, because every group test in executeBindings (0x7f,
     * 0x61, 0x60, 0x72, 0x64, 0x68, 0x40) contains that bit.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * Stays true from the moment any bit is set until executeBindings zeroes the mask at the start
     * of its pass; it reads the mask under the same lock the writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted; any other id returns false and leaves the binding unchanged,
     * and a value of another type fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((BuddyProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x20 is in every LiveData group mask, so a new view model makes the next pass look up
     * and re-register all sources from the new model in place of the old model's.
     */
    public void setViewModel(@Nullable BuddyProfileViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration (0 photo, 1 bottom bar, 2 form
     * valid, 3 profile, 4 editing) and picks which handler sets a dirty bit; an unknown slot
     * returns false, so no rebind is asked for.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHasPhoto((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeOpenedViaBottomBar((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeCanSubmit((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeProfile((androidx.lifecycle.MutableLiveData<com.velsazo.mijnstucommapp.models.buddy.BuddyProfile>) object, fieldId);
            case 4 :
                return onChangeIsEditing((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the LiveData value itself changed; only then is bit 0x1 set and true
     * returned so a rebind follows. The next three handlers repeat this with bits 0x2, 0x4 and
     * 0x8.
     */
    private boolean onChangeHasPhoto(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelHasPhoto, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOpenedViaBottomBar(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelOpenedViaBottomBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCanSubmit(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelCanSubmit, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProfile(androidx.lifecycle.MutableLiveData<com.velsazo.mijnstucommapp.models.buddy.BuddyProfile> viewModelProfile, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 lies inside the header mask 0x72, so a change in editing recomputes the header
     * icon; isEditing itself is reread only when the bottom-bar value is true.
     */
    private boolean onChangeIsEditing(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsEditing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Snapshot-and-clear under the lock means changes that arrive during the pass set fresh bits
     * for a later pass instead of being lost. The pass first computes values and refreshes
     * registrations for each dirty group, then writes to views, so every view gets values from one
     * snapshot. Higher bits OR-ed into the local copy, such as 0x40000, only steer this pass and
     * never reach mDirtyFlags.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BuddyProfileViewModel viewModel_ = viewModel;
        int fotoVisibility = 0;
        java.lang.String photoButtonText = null;
        int headerSpacerHeight = 0;
        boolean openedViaBottomBarValue = false;
        boolean canSubmitValue = false;
        int submitButtonColor = 0;
        java.lang.String buddyProfileComments = null;
        java.lang.String buddyProfileHobbies = null;
        java.lang.String buddyProfileImageUrl = null;
        java.lang.String buddyProfileEmail = null;
        java.lang.String buddyProfileEducation = null;
        java.lang.String buddyProfileName = null;
        java.lang.String buddyProfileTelephone = null;

        // 0x7f covers bits 0 to 6; if none is set, no LiveData is read.
        if ((dirtyFlags & 0x7fL) != 0) {

            // Example: hasAttachment holding true gives fotoVisibility GONE and the
            // buddy_edit_photo label; false, null or no LiveData gives VISIBLE and
            // buddy_add_photo.
            if ((dirtyFlags & 0x61L) != 0) {
                LiveData<Boolean> viewModelHasPhoto = null;
                if (viewModel_ != null) {
                    viewModelHasPhoto = viewModel_.getHasAttachment();
                }
                // Called even when the LiveData is null, so the slot 0 registration always follows
                // the current view model.
                updateLiveDataRegistration(0, viewModelHasPhoto);

                boolean hasPhotoValue = ViewDataBinding.safeUnbox(viewModelHasPhoto != null ? viewModelHasPhoto.getValue() : null);
                if (hasPhotoValue) {
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x8000L;
                }

                // the placeholder image is hidden once a photo exists
                fotoVisibility = hasPhotoValue ? View.GONE : View.VISIBLE;

                photoButtonText = hasPhotoValue
                        ? photoLabel.getResources().getString(R.string.buddy_edit_photo)
                        : photoLabel.getResources().getString(R.string.buddy_add_photo);
            }
            // The spacer height comes from a dimension resource, not from the view model, but it
            // is fetched only when a view model is set; with a null view model the pass applies
            // height 0.
            if ((dirtyFlags & 0x60L) != 0 && viewModel_ != null) {
                headerSpacerHeight = this.headerSpacer.getResources().getDimensionPixelSize(R.dimen.header_large_transparent_header_overlay);
            }
            // Mask 0x72 also includes bit 0x10, so a change in editing alone comes through here
            // and recomputes the header from the current bottom-bar value.
            if ((dirtyFlags & 0x72L) != 0) {
                LiveData<Boolean> viewModelOpenedViaBottomBar = null;
                if (viewModel_ != null) {
                    viewModelOpenedViaBottomBar = viewModel_.fragmentOpenedViaBottomBar;
                }
                updateLiveDataRegistration(1, viewModelOpenedViaBottomBar);

                // A null fragmentOpenedViaBottomBar counts as false, which always selects the chevron icon.
                openedViaBottomBarValue = ViewDataBinding.safeUnbox(viewModelOpenedViaBottomBar != null ? viewModelOpenedViaBottomBar.getValue() : null);
                if (openedViaBottomBarValue) {
                    dirtyFlags |= 0x40000L;
                }
                else {
                    dirtyFlags |= 0x20000L;
                }
            }
            // Example: getFormValid holding true selects default_blue and enables the button;
            // false, null or no LiveData gives disabled_gray and disables it.
            if ((dirtyFlags & 0x64L) != 0) {
                LiveData<Boolean> viewModelCanSubmit = null;
                if (viewModel_ != null) {
                    viewModelCanSubmit = viewModel_.getFormValid();
                }
                updateLiveDataRegistration(2, viewModelCanSubmit);

                canSubmitValue = ViewDataBinding.safeUnbox(viewModelCanSubmit != null ? viewModelCanSubmit.getValue() : null);
                dirtyFlags |= canSubmitValue ? 0x100L : 0x80L;

                submitButtonColor = getColorFromResource(this.submitButton, canSubmitValue ? R.color.default_blue : R.color.disabled_gray);
            }
            // When the profile LiveData or its value is null, all seven strings stay null, so the
            // six fields get null text and the image loader gets a null URL.
            if ((dirtyFlags & 0x68L) != 0) {
                LiveData<BuddyProfile> viewModelProfile = null;
                if (viewModel_ != null) {
                    viewModelProfile = viewModel_.getProfile();
                }
                updateLiveDataRegistration(3, viewModelProfile);

                BuddyProfile viewModelProfileGetValue = null;
                if (viewModelProfile != null) {
                    viewModelProfileGetValue = viewModelProfile.getValue();
                }

                if (viewModelProfileGetValue != null) {
                    buddyProfileComments = viewModelProfileGetValue.getComments();
                    buddyProfileHobbies = viewModelProfileGetValue.getHobbies();
                    buddyProfileImageUrl = viewModelProfileGetValue.getImageUrl();
                    buddyProfileEmail = viewModelProfileGetValue.getEmail();
                    buddyProfileEducation = viewModelProfileGetValue.getEducation();
                    buddyProfileName = viewModelProfileGetValue.getName();
                    buddyProfileTelephone = viewModelProfileGetValue.getTelephone();
                }
            }
        }
        boolean editingValue = false;
        // Bit 0x40000 is set only when fragmentOpenedViaBottomBar was true in this pass. So isEditing is read and
        // registered only then; otherwise editingValue stays false and the header shows the
        // chevron.
        if ((dirtyFlags & 0x40000L) != 0) {
            LiveData<Boolean> viewModelIsEditing = null;
            if (viewModel_ != null) {
                viewModelIsEditing = viewModel_.isEditing();
            }
            updateLiveDataRegistration(4, viewModelIsEditing);

            editingValue = ViewDataBinding.safeUnbox(viewModelIsEditing != null ? viewModelIsEditing.getValue() : null);
        }
        int headerIconLeft = 0;
        int headerIconLeftDescription = 0;
        if ((dirtyFlags & 0x72L) != 0) {
            // person icon only when opened from the bottom bar to edit a stored profile, otherwise a back chevron
            boolean showPersonIcon = openedViaBottomBarValue ? editingValue : false;
            // Example: bottom bar true and editing true gives ic_person; bottom bar false, or
            // editing false or null, gives ic_chevron_left.
            if (showPersonIcon) {
                dirtyFlags |= 0x400L;
                dirtyFlags |= 0x1000L;
            }
            else {
                dirtyFlags |= 0x200L;
                dirtyFlags |= 0x800L;
            }

            headerIconLeft = showPersonIcon ? R.drawable.ic_person : R.drawable.ic_chevron_left;
            // The chevron gets the back-icon accessibility description; the person icon gets 0
            // instead of a string id.
            headerIconLeftDescription = showPersonIcon ? 0 : R.string.access_content_description_icon_back;
        }
        // The tint is applied only on API 21 and above, where View.setBackgroundTintList exists;
        // the enabled state is set on every version, so an invalid form blocks taps there too.
        if ((dirtyFlags & 0x64L) != 0) {
            // api target 21
            if (getBuildSdkInt() >= 21) {
                this.submitButton.setBackgroundTintList(Converters.convertColorToColorStateList(submitButtonColor));
            }
            this.submitButton.setEnabled(canSubmitValue);
        }
        // In the shown code only invalidateAll sets 0x40, so these attachments (clicks, header
        // action, disclaimer text, six text watchers) happen on a full refresh and not on later
        // value changes.
        if ((dirtyFlags & 0x40L) != 0) {

            this.submitButton.setOnClickListener(buttonClickListener);
            TextView textView = this.disclaimerText;
            ViewBindingAdapters.setFormattedText(textView, textView.getResources().getString(R.string.buddy_profile_disclaimer), false, false, null);
            CustomHeader.setOnLeftIconClick(this.header, refreshRunnable);
            this.cardView.setOnClickListener(cardClickListener);
            // Each watcher's last argument is the inverse listener that copies that field's text
            // into the profile; the three null arguments pass no before, on or after hooks.
            TextViewBindingAdapter.setTextWatcher(this.commentsField, null, null, null, commentsFieldandroidComponentsTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.educationField, null, null, null, educationFieldandroidComponentsTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.emailField, null, null, null, emailFieldandroidComponentsTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.hobbiesField, null, null, null, hobbiesFieldandroidComponentsTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.nameField, null, null, null, nameFieldandroidComponentsTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.telephoneField, null, null, null, telephoneFieldandroidComponentsTextAttrChanged);
        }
        // Icon and description are applied together from the one header decision above.
        if ((dirtyFlags & 0x72L) != 0) {
            this.header.setIconLeft(headerIconLeft);
            CustomHeader.setIconLeftContentDescription(this.header, headerIconLeftDescription);
        }
        // Visibility and label come from the same hasPhotoValue, so the placeholder and button
        // text always agree.
        if ((dirtyFlags & 0x61L) != 0) {
            this.foto.setVisibility(fotoVisibility);
            TextViewBindingAdapter.setText(this.photoLabel, photoButtonText);
        }
        // The image and the six texts refresh together from the same profile value read above.
        if ((dirtyFlags & 0x68L) != 0) {
            ImageView imageView = this.imageBg;
            ViewBindingAdapters.loadImage(imageView, buddyProfileImageUrl,
                    AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_circle_disabled_grey),
                    Boolean.TRUE, Boolean.FALSE);
            TextViewBindingAdapter.setText(this.commentsField, buddyProfileComments);
            TextViewBindingAdapter.setText(this.educationField, buddyProfileEducation);
            TextViewBindingAdapter.setText(this.emailField, buddyProfileEmail);
            TextViewBindingAdapter.setText(this.hobbiesField, buddyProfileHobbies);
            TextViewBindingAdapter.setText(this.nameField, buddyProfileName);
            TextViewBindingAdapter.setText(this.telephoneField, buddyProfileTelephone);
        }
        // Runs on a view-model change or a full refresh; with no view model, headerSpacerHeight is
        // still 0 here.
        if ((dirtyFlags & 0x60L) != 0) {
            ViewBindingAdapters.setLayoutHeight(this.headerSpacer, headerSpacerHeight);
        }
    }
    // Listener Stub Implementations
    private InverseBindingListener commentsFieldandroidComponentsTextAttrChanged = new InverseBindingListener() {
        // Runs when the comments text changes and copies it straight into the BuddyProfile that
        // getProfile currently holds, through its setter; this code calls no setValue on the
        // LiveData. A null view model, LiveData or profile drops the edit.
        @Override
        public void onChange() {
            // commentsField.getText()
            java.lang.String text = TextViewBindingAdapter.getTextString(commentsField);
            BuddyProfileViewModel viewModel_ = viewModel;
            if (viewModel_ != null) {
                LiveData<BuddyProfile> viewModelProfile = viewModel_.getProfile();
                if (viewModelProfile != null) {
                    BuddyProfile viewModelProfileGetValue = viewModelProfile.getValue();
                    if (viewModelProfileGetValue != null) {
                        viewModelProfileGetValue.setComments(text);
                    }
                }
            }
    }
};
    /**
     * Same path as the comments listener, for the education field and setEducation.
     */
    private InverseBindingListener educationFieldandroidComponentsTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // educationField.getText()
            java.lang.String text = TextViewBindingAdapter.getTextString(educationField);
            BuddyProfileViewModel viewModel_ = viewModel;
            if (viewModel_ != null) {
                LiveData<BuddyProfile> viewModelProfile = viewModel_.getProfile();
                if (viewModelProfile != null) {
                    BuddyProfile viewModelProfileGetValue = viewModelProfile.getValue();
                    if (viewModelProfileGetValue != null) {
                        viewModelProfileGetValue.setEducation(text);
                    }
                }
            }
    }
};
    /**
     * The email text is stored as typed; no check or trimming happens here.
     */
    private InverseBindingListener emailFieldandroidComponentsTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // emailField.getText()
            java.lang.String text = TextViewBindingAdapter.getTextString(emailField);
            BuddyProfileViewModel viewModel_ = viewModel;
            if (viewModel_ != null) {
                LiveData<BuddyProfile> viewModelProfile = viewModel_.getProfile();
                if (viewModelProfile != null) {
                    BuddyProfile viewModelProfileGetValue = viewModelProfile.getValue();
                    if (viewModelProfileGetValue != null) {
                        viewModelProfileGetValue.setEmail(text);
                    }
                }
            }
    }
};
    /**
     * Same path for the hobbies field; an empty field passes along whatever getTextString returns
     * for it.
     */
    private InverseBindingListener hobbiesFieldandroidComponentsTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // hobbiesField.getText()
            java.lang.String text = TextViewBindingAdapter.getTextString(hobbiesField);
            BuddyProfileViewModel viewModel_ = viewModel;
            if (viewModel_ != null) {
                LiveData<BuddyProfile> viewModelProfile = viewModel_.getProfile();
                if (viewModelProfile != null) {
                    BuddyProfile viewModelProfileGetValue = viewModelProfile.getValue();
                    if (viewModelProfileGetValue != null) {
                        viewModelProfileGetValue.setHobbies(text);
                    }
                }
            }
    }
};
    /**
     * Reading the profile afresh on each change means the edit lands in whichever BuddyProfile the
     * LiveData holds at that moment.
     */
    private InverseBindingListener nameFieldandroidComponentsTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // nameField.getText()
            java.lang.String text = TextViewBindingAdapter.getTextString(nameField);
            BuddyProfileViewModel viewModel_ = viewModel;
            if (viewModel_ != null) {
                LiveData<BuddyProfile> viewModelProfile = viewModel_.getProfile();
                if (viewModelProfile != null) {
                    BuddyProfile viewModelProfileGetValue = viewModelProfile.getValue();
                    if (viewModelProfileGetValue != null) {
                        viewModelProfileGetValue.setName(text);
                    }
                }
            }
    }
};
    /**
     * Each of the six listeners reads viewModel when the text changes rather than when it was
     * created, so it follows a later setViewModel.
     */
    private InverseBindingListener telephoneFieldandroidComponentsTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // telephoneField.getText()
            java.lang.String text = TextViewBindingAdapter.getTextString(telephoneField);
            BuddyProfileViewModel viewModel_ = viewModel;
            if (viewModel_ != null) {
                LiveData<BuddyProfile> viewModelProfile = viewModel_.getProfile();
                if (viewModelProfile != null) {
                    BuddyProfile viewModelProfileGetValue = viewModelProfile.getValue();
                    if (viewModelProfileGetValue != null) {
                        viewModelProfileGetValue.setTelephone(text);
                    }
                }
            }
    }
};
}

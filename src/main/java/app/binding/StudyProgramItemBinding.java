/*
 * Binds one study program row: a name text, a check image and a clickable root view, driven by the
 * program, a detail view model and a selected flag. Each setter stores its value, sets one bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under a
 * lock and updates only the views whose inputs changed. A tap on the row reaches onClick, which
 * hands the current program to the view model's selectProgram.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgram;
import com.velsazo.rocwestbrabant.R;

import app.binding.callbacks.BuddyProfileClickListener;

public class StudyProgramItemBinding extends StudyProgramItemBindingBase implements BuddyProfileClickListener.ClickHandler {

    /**
     * There are no included layouts and no views found only by id, so mapBindings gets null for
     * both and locates views through their binding tags.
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
    private final View.OnClickListener mCallback31;

    public StudyProgramItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns three views in slot order: the root layout at 0,
        // the name text at 1 and the check image at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private StudyProgramItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clearing each tag removes the binding markers the layout used to locate these views.
        this.checkImage.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback31 = new BuddyProfileClickListener(this, 1);
        // The click listener above is built with this binding as handler and source id 1.
        // invalidateAll then marks every view dirty, so the first binding pass applies all values
        // and attaches that listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x8 is set, but every mask tested in executeBindings (0x9, 0xc, 0x8)
                // contains it, so this one bit forces a full rebind.
                mDirtyFlags = 0x8L;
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

    // 23: item, 58: viewModel, 43: isSelected
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // A recognised id leaves variableSet true. An unknown id returns false so the caller knows
        // this binding lacks that variable, and a value of the wrong type fails its cast with a
        // ClassCastException.
        if (BR.item == variableId) {
            setStudyProgram((StudyProgram) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((StudyProgressDetailViewModel) variable);
        }
        else if (BR.isSelected == variableId) {
            setIsSelected((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStudyProgram(@Nullable StudyProgram StudyProgram) {
        this.mStudyProgram = StudyProgram;
        synchronized(this) {
            // Bit 0x1 belongs only to mask 0x9, so a new program redoes the name text and nothing
            // else.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setIsSelected(@Nullable Boolean IsSelected) {
        this.mIsSelected = IsSelected;
        synchronized(this) {
            // Bit 0x4 belongs to mask 0xc, which redoes the check image visibility and the name
            // color but not the name text.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isSelected);
        super.requestRebind();
    }
    public void setViewModel(@Nullable StudyProgressDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // No mask in executeBindings contains bit 0x2, because the view model is read only
            // when the row is tapped; no view depends on it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (the local field count passed up is 0), so a field
        // change never triggers a rebind here.
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // studyProgram
        StudyProgram studyProgram = mStudyProgram;
        // viewModel
        StudyProgressDetailViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model set the tap is ignored; the program passed on may still be null.
        if (viewModelJavaLangObjectNull) {
            viewModel.selectProgram(studyProgram);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under the same lock the setters use, so a bit set while
            // views are being updated stays in mDirtyFlags for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // studyProgram
        StudyProgram studyProgram = mStudyProgram;
        // studyProgram.getName()
        java.lang.String studyProgramGetName = null;
        // isSelected
        java.lang.Boolean isSelected = mIsSelected;
        // isSelected ? View.VISIBLE : View.GONE
        int viewVISIBLE = View.VISIBLE;
        // isSelected ? selected color : title color
        int nameTextGetTextColor;

        // Example: after setStudyProgram alone the flags are 0x1, and 0x1 & 0x9 is nonzero, so the
        // name is read here; a null program leaves the name null.
        if ((dirtyFlags & 0x9L) != 0 && studyProgram != null) {
                // read studyProgram.getName()
                studyProgramGetName = studyProgram.getName();
        }
        // safeUnbox turns a null isSelected into false, so an unset flag hides the check image and
        // uses the title color.
        if ((dirtyFlags & 0xcL) != 0) {
                // read isSelected
                boolean booleanValueOfisSelected = ViewDataBinding.safeUnbox(isSelected);
                if((dirtyFlags & 0xcL) != 0) {
                        if(booleanValueOfisSelected) {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                                dirtyFlags |= 0x40L;
                        }
                }
                // Example: isSelected true keeps VISIBLE for the check image; false switches it to
                // GONE.
                if(!booleanValueOfisSelected) {
                        viewVISIBLE = View.GONE;
                }
                if(booleanValueOfisSelected) {
                        nameTextGetTextColor = ViewDataBinding.getColorFromResource(this.nameText, R.color.dropdown_dialog_selected_color);
                }
                else {
                        nameTextGetTextColor = ViewDataBinding.getColorFromResource(this.nameText, R.color.dropdown_dialog_title_text_color);
                }
        }
        else {
                // This zero is never applied, because the views below are updated only under the
                // same 0xc mask.
                nameTextGetTextColor = 0;
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.checkImage.setVisibility(viewVISIBLE);
            this.nameText.setTextColor(nameTextGetTextColor);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listener reads the variables at tap time, so it is attached only on a full
            // rebind rather than on every variable change.
            this.mboundView0.setOnClickListener(mCallback31);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // An unchanged program with a selection change skips this, leaving the current name
            // text in place.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, studyProgramGetName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): studyProgram
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): isSelected
        flag 3 (0x8L): null
    flag mapping end*/
}

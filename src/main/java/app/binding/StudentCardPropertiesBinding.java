/*
 * Binds one study programme's card. Once both the programme and the view model are set, it fetches
 * that programme's detail rows as LiveData and observes it in slot 0, so any change to the rows
 * marks the binding dirty and rebinds the whole card. Each rebind takes the logo and the student's
 * name from the view model and rebuilds the rows through StudentCardPageBinding.fillRows. It shows
 * the picker and the disclaimer link only when the view model reports those fields. The two click
 * listeners read viewModel and item at click time, so they act on whatever was bound last.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.mijnstucommapp.models.user.Cards;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.DetailItem;

/**
 * Binding of student_card_properties_card (23 = StudentCardStudyProgram, 58 = StudentCardViewModel):
 * one programme's card with the logo, the student's name, the programme's rows, the programme
 * picker and the disclaimer link.
 */
public class StudentCardPropertiesBinding extends ViewDataBinding {

    /**
     * Maps each child view id to its slot in the array that mapBindings fills. Slot 0 holds the
     * root, so the five views take slots 1 to 5 and the array needs 6 entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logoImage, 1);
        sViewsWithIds.put(R.id.nameText, 2);
        sViewsWithIds.put(R.id.rows, 3);
        sViewsWithIds.put(R.id.dropDownButton, 4);
        sViewsWithIds.put(R.id.disclaimerLink, 5);
    }

    @NonNull public final ImageView logoImage;
    @NonNull public final TextView nameText;
    @NonNull public final LinearLayout rows;
    @NonNull public final TextView dropDownButton;
    @NonNull public final TextView disclaimerLink;

    @Nullable protected StudentCardViewModel viewModel;
    @Nullable protected StudentCardStudyProgram item;
    /**
     * Stays null until both item and viewModel are set, and executeBindings draws nothing while it
     * is null.
     */
    private LiveData<List<DetailItem>> details;

    /**
     * Starts true so that the first frame after construction binds. hasPendingBindings reports
     * this flag and executeBindings clears it.
     */
    private boolean dirty = true;

    public StudentCardPropertiesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private StudentCardPropertiesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observer slot, slot 0, which holds details.
        super(bindingComponent, root, 1);
        ((View) bindings[0]).setTag(null);
        this.logoImage = (ImageView) bindings[1];
        this.nameText = (TextView) bindings[2];
        this.rows = (LinearLayout) bindings[3];
        this.dropDownButton = (TextView) bindings[4];
        this.disclaimerLink = (TextView) bindings[5];
        this.dropDownButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.showProgramme(item);
        });
        this.disclaimerLink.setOnClickListener(v -> {
            if (viewModel != null) viewModel.openDisclaimer(item);
        });
        // setRootTag stores this binding on the root view so that it can be looked up from that
        // view later.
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

    // 23: item, 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.item == variableId) {
            this.item = (StudentCardStudyProgram) variable;
        } else if (BR.viewModel == variableId) {
            this.viewModel = (StudentCardViewModel) variable;
        } else {
            return false;
        }
        // This runs after either variable changes, so the order in which item and viewModel are
        // set does not matter: whichever is set second fetches the LiveData. Setting either one
        // back to null drops details.
        this.details = viewModel == null || item == null ? null : viewModel.getProgrammeDetailsLive(item);
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true makes the base class request a rebind. details is the only observed
        // field, so any change to its value redraws the whole card.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final StudentCardViewModel vm = viewModel;
        if (vm == null || details == null) {
            return;
        }
        // Only details is observed. cardsLiveData and the view model's logo, name and field flags
        // are only read here, so a change to one of them alone appears at the next rebind.
        updateLiveDataRegistration(0, details);
        final Cards cards = vm.cardsLiveData.getValue();
        logoImage.setImageDrawable(vm.getLogoDrawable());
        nameText.setText(vm.getFullName(cards == null ? null : cards.getStudentCard()));
        StudentCardPageBinding.fillRows(rows, details.getValue());
        dropDownButton.setVisibility(vm.hasDropDownField() ? View.VISIBLE : View.GONE);
        disclaimerLink.setVisibility(vm.hasDisclaimerField() ? View.VISIBLE : View.GONE);
    }
}

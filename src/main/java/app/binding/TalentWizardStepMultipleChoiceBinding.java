/*
 * Connects the multiple choice step layout to its view model. The constructor looks up six views
 * by id, gives the list a linear layout and an adapter, and wires the search field and both
 * buttons to view model calls. setVariable stores the view model, fetches its three LiveData
 * objects and requests a rebind. executeBindings registers those LiveData objects as observed
 * fields 0 to 2 and copies the icon, colour, empty-text visibility, next button state and answers
 * into the views. The listeners read the viewModel field only when they fire, so a view model must
 * be set before the user interacts.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.AnswerListAdapter;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.multiple_choice.TalentWizardStepMultipleChoiceViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

/**
 * Binding of talent_wizard_step_fragment_multiple_choice (58 = TalentWizardStepMultipleChoiceViewModel): the category
 * icon in its colour, a search field, the filtered answers (a tap toggles one), a text when none match, select all,
 * and next (enabled once one is selected).
 */
public class TalentWizardStepMultipleChoiceBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so
     * the mapped slots start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stepIcon, 1);
        sViewsWithIds.put(R.id.searchField, 2);
        sViewsWithIds.put(R.id.noMatchesText, 3);
        sViewsWithIds.put(R.id.answersList, 4);
        sViewsWithIds.put(R.id.selectAllButton, 5);
        sViewsWithIds.put(R.id.nextButton, 6);
    }

    @NonNull public final ImageView stepIcon;
    @NonNull public final EditText searchField;
    @NonNull public final TextView noMatchesText;
    @NonNull public final RecyclerView answersList;
    @NonNull public final View selectAllButton;
    @NonNull public final View nextButton;

    @Nullable
    protected TalentWizardStepMultipleChoiceViewModel viewModel;
    private LiveData<List<Answer>> filteredAnswers;
    private LiveData<Boolean> noMatchingAnswers;
    private LiveData<Boolean> anySelected;
    /**
     * Starts true so that hasPendingBindings reports work before the first executeBindings pass.
     */
    private boolean dirty = true;

    public TalentWizardStepMultipleChoiceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private TalentWizardStepMultipleChoiceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields, one for each LiveData registered at indexes 0, 1 and 2 in
        // executeBindings.
        super(bindingComponent, root, 3);
        this.stepIcon = (ImageView) bindings[1];
        this.searchField = (EditText) bindings[2];
        this.noMatchesText = (TextView) bindings[3];
        this.answersList = (RecyclerView) bindings[4];
        this.selectAllButton = (View) bindings[5];
        this.nextButton = (View) bindings[6];
        ((View) bindings[0]).setTag(null);
        // The adapter starts empty and receives its answers only in executeBindings.
        answersList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // Each tapped answer is forwarded to onAnswerClicked on whichever view model is set at the
        // time of the tap.
        answersList.setAdapter(new AnswerListAdapter(answer -> viewModel.onAnswerClicked(answer)));
        // Only the on-text-changed callback is supplied, and every edit passes the whole current
        // text as the query.
        TextViewBindingAdapter.setTextWatcher(searchField, null, (s, start, before, count) -> viewModel.setSearchQuery(s), null, null);
        selectAllButton.setOnClickListener(v -> viewModel.toggleAllAnswers());
        nextButton.setOnClickListener(v -> viewModel.onAllAnswersSelected());
        setRootTag(root);
        // Schedules a first pass; until a view model is set, that pass returns early.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Set before requestRebind so that hasPendingBindings stays true until executeBindings
        // clears it.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, which tells the caller that this layout has no such
        // variable.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentWizardStepMultipleChoiceViewModel) variable;
        // Each call makes a new LiveData, so they are read once.
        filteredAnswers = viewModel.getFilteredAnswers();
        noMatchingAnswers = viewModel.getNoMatchingAnswers();
        anySelected = viewModel.getAnySelected();
        // Forces a pass so that the newly fetched LiveData objects get registered and read.
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change of a registered LiveData marks the binding dirty, and returning true asks for
        // a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a change that arrives during this pass schedules another one.
        dirty = false;
        // With no view model there is nothing to register, and the views keep what they show.
        if (viewModel == null) {
            return;
        }
        // Registering at an index replaces the LiveData held there, so after a new view model is
        // set the old objects stop being observed.
        updateLiveDataRegistration(0, filteredAnswers);
        updateLiveDataRegistration(1, noMatchingAnswers);
        updateLiveDataRegistration(2, anySelected);
        // A zero resource id is skipped, which leaves the previous image in place.
        if (viewModel.getStepIcon() != 0) stepIcon.setImageResource(viewModel.getStepIcon());
        stepIcon.setColorFilter(viewModel.getStepColor());
        // A null value counts as false, so the text stays hidden until the LiveData holds true.
        noMatchesText.setVisibility(Boolean.TRUE.equals(noMatchingAnswers.getValue()) ? View.VISIBLE : View.GONE);
        // Like the text above, a null value leaves the button disabled.
        nextButton.setEnabled(Boolean.TRUE.equals(anySelected.getValue()));
        ((AnswerListAdapter) answersList.getAdapter()).setAnswers(filteredAnswers.getValue());
    }
}

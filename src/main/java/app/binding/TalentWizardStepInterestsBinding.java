/*
 * Binds the interests step. setVariable stores the view model and fetches the available-answers
 * LiveData once. executeBindings registers it, along with the view model's selectedAnswers, at
 * local slots 0 and 1, so a change in either goes through onFieldChange and triggers a new pass.
 * Each pass sets the icon and its tint, pushes the available answers into the list's adapter if
 * one is attached, refreshes the selected-answers list and enables next based on the selection.
 * The search watcher and the next button forward to viewModel when they fire.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.GenericDetailAdapter;

import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.interests.TalentWizardStepInterestsViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Step;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

/**
 * Binding of talent_wizard_step_fragment_interests (58 = TalentWizardStepInterestsViewModel, step): the category icon
 * in its colour, the chosen interests as chips, a search field, the answers not chosen yet (the fragment's
 * GenericDetailAdapter) and next, enabled once one is chosen.
 */
public class TalentWizardStepInterestsBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The container is slot 0 and the five ids take slots 1 to 5, for a count of 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stepIcon, 1);
        sViewsWithIds.put(R.id.rvSelectedAnswers, 2);
        sViewsWithIds.put(R.id.talentWizardStepList, 3);
        sViewsWithIds.put(R.id.talentWizardStepListRecyclerView, 4);
        sViewsWithIds.put(R.id.nextButton, 5);
    }

    @NonNull public final View rlTalentWizardInterestsContainer;
    @NonNull public final ImageView stepIcon;
    @NonNull public final RecyclerView rvSelectedAnswers;
    @NonNull public final EditText talentWizardStepList;
    @NonNull public final RecyclerView talentWizardStepListRecyclerView;
    @NonNull public final View nextButton;

    @Nullable
    protected TalentWizardStepInterestsViewModel viewModel;
    @Nullable
    protected Step step;
    private LiveData<List<Answer>> availableAnswers;
    private boolean dirty = true;

    public TalentWizardStepInterestsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private TalentWizardStepInterestsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2);
        this.rlTalentWizardInterestsContainer = (View) bindings[0];
        this.stepIcon = (ImageView) bindings[1];
        this.rvSelectedAnswers = (RecyclerView) bindings[2];
        this.talentWizardStepList = (EditText) bindings[3];
        this.talentWizardStepListRecyclerView = (RecyclerView) bindings[4];
        this.nextButton = (View) bindings[5];
        rlTalentWizardInterestsContainer.setTag(null);
        // The answers list gets a vertical LinearLayoutManager here. No adapter is set in this
        // class, which is why executeBindings checks for one.
        talentWizardStepListRecyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // Only the on-change callback is given; it forwards the full current text to
        // setSearchQuery on every edit.
        TextViewBindingAdapter.setTextWatcher(talentWizardStepList, null, (s, start, before, count) -> viewModel.setSearchQuery(s), null, null);
        nextButton.setOnClickListener(v -> viewModel.submitAnswers());
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public Step getStep() {
        return step;
    }

    public void setStep(@Nullable Step step) {
        this.step = step;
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

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentWizardStepInterestsViewModel) variable;
        // Each call makes a new LiveData, so it is read once.
        availableAnswers = viewModel.getAvailableAnswers();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel == null) {
            return;
        }
        updateLiveDataRegistration(0, availableAnswers);
        updateLiveDataRegistration(1, viewModel.selectedAnswers);
        // A resource id of 0 leaves the current image in place, while the tint is applied either
        // way.
        if (viewModel.getStepIcon() != 0) stepIcon.setImageResource(viewModel.getStepIcon());
        stepIcon.setColorFilter(viewModel.getStepColor());
        // Both an adapter and a value are needed; until then the list keeps its current items. The
        // cast assumes the attached adapter is a GenericDetailAdapter of Answer.
        if (talentWizardStepListRecyclerView.getAdapter() != null && availableAnswers.getValue() != null) {
            ((GenericDetailAdapter<Answer>) talentWizardStepListRecyclerView.getAdapter()).setItems(availableAnswers.getValue());
        }
        // The selected list is redrawn in full on every pass, whichever field changed.
        if (rvSelectedAnswers.getAdapter() != null) rvSelectedAnswers.getAdapter().notifyDataSetChanged();
        List<Answer> selected = viewModel.selectedAnswers.getValue();
        // A null or empty selection disables next, and one chosen answer is enough to enable it.
        nextButton.setEnabled(selected != null && !selected.isEmpty());
    }
}

/*
 * Binds the location step. The constructor gives both lists a LinearLayoutManager and an
 * AnswerListAdapter whose clicks go to the view model, and it wires the search text,
 * current-location and submit inputs. setVariable stores the view model and fetches three LiveData
 * once. executeBindings registers those three plus currentStep and answers at local slots 0 to 4,
 * so a change in any of them reaches onFieldChange and schedules a pass that rewrites every view.
 * The listeners read viewModel when they fire, so it has to be set before user input.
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
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.location.TalentWizardStepLocationViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Step;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of talent_wizard_step_fragment_location (58 = TalentWizardStepLocationViewModel): the category icon in its
 * colour, a city search with its results (Places), "use my current location", the chosen place, the step's radius
 * answers and submit (enabled once a place and a radius are chosen).
 */
public class TalentWizardStepLocationBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The root is slot 0 and the eight ids take slots 1 to 8, for a count of 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stepIcon, 1);
        sViewsWithIds.put(R.id.searchField, 2);
        sViewsWithIds.put(R.id.noMatchesText, 3);
        sViewsWithIds.put(R.id.answersList, 4);
        sViewsWithIds.put(R.id.currentLocationButton, 5);
        sViewsWithIds.put(R.id.selectionText, 6);
        sViewsWithIds.put(R.id.radiusList, 7);
        sViewsWithIds.put(R.id.submitButton, 8);
    }

    @NonNull public final ImageView stepIcon;
    @NonNull public final EditText searchField;
    @NonNull public final TextView noMatchesText;
    @NonNull public final RecyclerView answersList;
    @NonNull public final View currentLocationButton;
    @NonNull public final TextView selectionText;
    @NonNull public final RecyclerView radiusList;
    @NonNull public final View submitButton;

    @Nullable
    protected TalentWizardStepLocationViewModel viewModel;
    private LiveData<Boolean> emptyState;
    private LiveData<Answer> visibleSelection;
    private LiveData<Boolean> canSubmit;
    private boolean dirty = true;

    public TalentWizardStepLocationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private TalentWizardStepLocationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local fields, one for each LiveData registered at indices 0 to 4.
        super(bindingComponent, root, 5);
        this.stepIcon = (ImageView) bindings[1];
        this.searchField = (EditText) bindings[2];
        this.noMatchesText = (TextView) bindings[3];
        this.answersList = (RecyclerView) bindings[4];
        this.currentLocationButton = (View) bindings[5];
        this.selectionText = (TextView) bindings[6];
        this.radiusList = (RecyclerView) bindings[7];
        this.submitButton = (View) bindings[8];
        ((View) bindings[0]).setTag(null);
        answersList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // A tap on a search result goes to onAnswerClicked. The radius list below sends its taps
        // to setRadiusAnswer instead.
        answersList.setAdapter(new AnswerListAdapter(answer -> viewModel.onAnswerClicked(answer)));
        radiusList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        radiusList.setAdapter(new AnswerListAdapter(answer -> viewModel.setRadiusAnswer(answer)));
        // Every text change passes the full current text to onSearchTextChanged.
        TextViewBindingAdapter.setTextWatcher(searchField, null, (s, start, before, count) -> viewModel.onSearchTextChanged(s), null, null);
        currentLocationButton.setOnClickListener(v -> viewModel.onCurrentLocationClicked());
        submitButton.setOnClickListener(v -> viewModel.onSubmit());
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

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentWizardStepLocationViewModel) variable;
        // Each call makes a new LiveData, so they are read once.
        emptyState = viewModel.getEmptyState();
        visibleSelection = viewModel.getVisibleSelection();
        canSubmit = viewModel.canSubmitAnswer();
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
        // These indices must stay within the local field count of 5 set in the constructor.
        updateLiveDataRegistration(0, viewModel.currentStep);
        updateLiveDataRegistration(1, viewModel.answers);
        updateLiveDataRegistration(2, emptyState);
        updateLiveDataRegistration(3, visibleSelection);
        updateLiveDataRegistration(4, canSubmit);
        // The step is read once, and the radius list below uses this same value.
        final Step step = viewModel.currentStep.getValue();
        // An icon id of 0 leaves the image unchanged, while the tint is always applied.
        if (viewModel.getStepIcon() != 0) stepIcon.setImageResource(viewModel.getStepIcon());
        stepIcon.setColorFilter(viewModel.getStepColor());
        // A null emptyState value counts as false, which hides the no-matches text.
        noMatchesText.setVisibility(Boolean.TRUE.equals(emptyState.getValue()) ? View.VISIBLE : View.GONE);
        ((AnswerListAdapter) answersList.getAdapter()).setAnswers(viewModel.answers.getValue());
        // A null selection clears the text.
        selectionText.setText(visibleSelection.getValue() != null ? visibleSelection.getValue().getTitle() : null);
        ((AnswerListAdapter) radiusList.getAdapter()).setAnswers(step != null ? step.getPossibleAnswers() : null);
        // A null canSubmit value leaves submit disabled.
        submitButton.setEnabled(Boolean.TRUE.equals(canSubmit.getValue()));
    }
}

/*
 * Connects the single choice step layout to its view model. The constructor looks up four views,
 * gives the list a linear layout and an adapter, and sends taps and search edits to the view
 * model. setVariable stores the view model, fetches its two LiveData objects and requests a
 * rebind. executeBindings registers them as fields 0 and 1 and copies the icon, colour, empty-text
 * visibility and answers into the views. The listeners read the viewModel field only when they
 * fire.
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
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.single_choice.TalentWizardStepSingleChoiceViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

/**
 * Binding of talent_wizard_step_fragment_single_choice (58 = TalentWizardStepSingleChoiceViewModel): the category
 * icon in its colour, a search field, the filtered answers (a tap answers the step) and a text when none match.
 */
public class TalentWizardStepSingleChoiceBinding extends ViewDataBinding {

    /**
     * Maps view ids to array slots; slot 0 is the root, so the mapped slots start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stepIcon, 1);
        sViewsWithIds.put(R.id.searchField, 2);
        sViewsWithIds.put(R.id.noMatchesText, 3);
        sViewsWithIds.put(R.id.answersList, 4);
    }

    @NonNull public final ImageView stepIcon;
    @NonNull public final EditText searchField;
    @NonNull public final TextView noMatchesText;
    @NonNull public final RecyclerView answersList;

    @Nullable
    protected TalentWizardStepSingleChoiceViewModel viewModel;
    private LiveData<List<Answer>> filteredAnswers;
    private LiveData<Boolean> noMatchingAnswers;
    /**
     * Starts true so that a pass is reported as pending before the first one runs.
     */
    private boolean dirty = true;

    public TalentWizardStepSingleChoiceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private TalentWizardStepSingleChoiceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields, one for each LiveData registered in executeBindings.
        super(bindingComponent, root, 2);
        this.stepIcon = (ImageView) bindings[1];
        this.searchField = (EditText) bindings[2];
        this.noMatchesText = (TextView) bindings[3];
        this.answersList = (RecyclerView) bindings[4];
        ((View) bindings[0]).setTag(null);
        answersList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // The adapter starts empty and receives its list only in executeBindings.
        answersList.setAdapter(new AnswerListAdapter(answer -> viewModel.onAnswerClicked(answer)));
        // Every edit passes the whole current text as the search query.
        TextViewBindingAdapter.setTextWatcher(searchField, null, (s, start, before, count) -> viewModel.setSearchQuery(s), null, null);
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
        // Any other id returns false, so the caller knows that this layout has no such variable.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (TalentWizardStepSingleChoiceViewModel) variable;
        // Each call makes a new LiveData, so they are read once.
        filteredAnswers = viewModel.getFilteredAnswers();
        noMatchingAnswers = viewModel.getNoMatchingAnswers();
        // Forces a pass so that the fetched LiveData objects are registered and read.
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change of either registered LiveData marks the binding dirty, and returning true
        // requests a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a change that arrives during the pass schedules a new one.
        dirty = false;
        // Without a view model there is nothing to register or read, and the views stay as they
        // are.
        if (viewModel == null) {
            return;
        }
        // Registering at an index replaces the LiveData held there, so LiveData from an earlier
        // view model stops being observed.
        updateLiveDataRegistration(0, filteredAnswers);
        updateLiveDataRegistration(1, noMatchingAnswers);
        // A zero resource id is skipped, which keeps the earlier image.
        if (viewModel.getStepIcon() != 0) stepIcon.setImageResource(viewModel.getStepIcon());
        stepIcon.setColorFilter(viewModel.getStepColor());
        // Null counts as false, so the text stays hidden unless the value is true.
        noMatchesText.setVisibility(Boolean.TRUE.equals(noMatchingAnswers.getValue()) ? View.VISIBLE : View.GONE);
        ((AnswerListAdapter) answersList.getAdapter()).setAnswers(filteredAnswers.getValue());
    }
}

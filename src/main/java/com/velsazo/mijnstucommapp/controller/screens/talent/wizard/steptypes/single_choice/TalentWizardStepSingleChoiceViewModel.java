/*
 * Backs a single-choice wizard step with the same LiveData setup as the multiple-choice step: a
 * current step plus a search predicate, combined into the filtered answer list and a "no matches"
 * flag. A click clears every selection, selects the clicked answer, sets the step again so
 * observers refresh, and at once reports the answer to the wizard view model with no extra
 * answers. There is no separate confirm call. The wizard view model must be set before clicks,
 * back presses or the colour and icon getters are used.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.single_choice;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velsazo.mijnstucommapp.config.ConfigProviderTalent;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Step;

import java.util.function.Predicate;

import app.livedata.LiveDataUtils;

import java.util.stream.Collectors;

import java.util.List;

import app.base.BaseViewModel;

public class TalentWizardStepSingleChoiceViewModel extends BaseViewModel {
    /**
     * Starts as acceptAll and is replaced by each search query; combined with currentStep for the
     * derived LiveData.
     */
    private final MutableLiveData<Predicate<Answer>> answerFilter = new MutableLiveData<>();
    private final MutableLiveData<Step> currentStep = new MutableLiveData<>();

    private final ConfigProviderTalent configProvider = new ConfigProviderTalent();

    private TalentWizardViewModel wizardViewModel;

    public TalentWizardStepSingleChoiceViewModel() {
        answerFilter.setValue(TalentWizardStepSingleChoiceViewModel::acceptAll);
    }

    /**
     * Clears the flags on the same list objects and returns the same list, so at most one answer
     * stays selected after a click.
     */
    private List<Answer> deselectAll(List<Answer> allAnswers) {
        for (Answer answer : allAnswers) {
            if (answer.getSelected()) {
                answer.setSelected(false);
            }
        }
        return allAnswers;
    }

    public String getStepStructure() {
        return configProvider.getStepStructure();
    }

    public int getStepColor() {
        // Gives 0 when no step is set; otherwise the wizard view model resolves the colour.
        if (currentStep.getValue() != null) {
            return wizardViewModel.getCategoryColor(currentStep.getValue());
        }
        return 0;
    }

    @SuppressWarnings("WeakerAccess")
    public LiveData<List<Answer>> getFilteredAnswers() {
        return LiveDataUtils.combine(currentStep, answerFilter, TalentWizardStepSingleChoiceViewModel::filterAnswers);
    }

    public int getStepIcon() {
        if (currentStep.getValue() != null) {
            return wizardViewModel.getCategoryIcon(currentStep.getValue());
        }
        return 0;
    }

    public void onAnswerClicked(Answer answer) {
        Step step = currentStep.getValue();
        if (step == null) {
            String error = tag + "_onAnswerClicked(); step == null";
            logger.logError(error, new NullPointerException(error));
            return;
        }


        // The step's answer list is expected to be non-null and to contain the clicked answer,
        // because the indexOf result is passed straight to set.
        List<Answer> allAnswersList = step.getPossibleAnswers();
        // Deselect all.
        allAnswersList = deselectAll(allAnswersList);

        int answerIndex = allAnswersList.indexOf(answer);

        //Select clicked answer.
        answer.setSelected(true);
        allAnswersList.set(answerIndex, answer);
        step.setPossibleAnswers(allAnswersList);
        // Stamps the step's answer type and category onto the chosen answer before it is reported
        // to the wizard.
        answer.setAnswerType(currentStep.getValue().getAnswerType());
        answer.setCategory(currentStep.getValue().getCategoryName());

        //Set state of adapter.
        currentStep.setValue(step);

        // A single choice has no extra answers, so null is passed where the multiple-choice step
        // passes the remaining selections.
        wizardViewModel.onAnswerChosen(answer, step.getCurrentStepId(), null);
    }

    public void onDismissed() {
        hideKeyboardEvent.call();
    }

    public void setSearchQuery(CharSequence query) {
        this.answerFilter.setValue((answer -> matchesTitle(query, answer)));
    }

    public void setCurrentStep(Step step) {
        this.currentStep.setValue(step);
    }

    public void setWizardViewModel(TalentWizardViewModel wizardViewModel) {
        this.wizardViewModel = wizardViewModel;
    }

    public LiveData<Boolean> getNoMatchingAnswers() {
        return LiveDataUtils.combine(currentStep, answerFilter, TalentWizardStepSingleChoiceViewModel::hasNoMatchingAnswers);
    }

    @Override
    public void onBackPressed() {
        // Tells the wizard about the back press, then clears the answers stored after this step
        // when a step is set.
        wizardViewModel.onBackPressed();
        if(currentStep.getValue() != null) {
            wizardViewModel.clearAnswersAfter(currentStep.getValue().getCurrentStepId());
        }
    }


    private static boolean matchesTitle(CharSequence query, Answer answer) {
        // Case-insensitive substring match of the query against the answer title.
        return answer.getTitle().toLowerCase().contains(query.toString().toLowerCase());
    }

    private static boolean acceptAll(Answer answer) {
        return true;
    }

    private static Boolean hasNoMatchingAnswers(Step step, Predicate<Answer> answerPredicate) {
        // True when the step has no answer list, or when no answer passes the current filter.
        return step.getPossibleAnswers() == null || step.getPossibleAnswers().stream().filter(answerPredicate).count() == 0;
    }

    private static List<Answer> filterAnswers(Step step, Predicate<Answer> answerPredicate) {
        return step.getPossibleAnswers() != null ? step.getPossibleAnswers().stream().filter(answerPredicate).collect(Collectors.toList()) : null;
    }
}

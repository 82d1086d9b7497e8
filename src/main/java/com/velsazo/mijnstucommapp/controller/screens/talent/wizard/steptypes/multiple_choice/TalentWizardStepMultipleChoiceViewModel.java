/*
 * Backs a multiple-choice wizard step. It keeps the current step and a search filter as LiveData,
 * and derives the filtered answer list, the "no matches" flag and the "any selected" flag from
 * them. Clicks toggle single answers, and toggleAllAnswers flips every answer at once; answers are
 * changed in place and the step is set again so observers refresh. onAllAnswersSelected sends the
 * first selected answer, plus the others, to the wizard view model. setWizardViewModel must be
 * called before getStepColor, getStepIcon, onAllAnswersSelected or onBackPressed, because they
 * call the wizard view model without a null check.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.multiple_choice;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.velsazo.mijnstucommapp.config.ConfigProviderTalent;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Step;

import java.util.function.Predicate;

import app.livedata.LiveDataUtils;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseViewModel;

public class TalentWizardStepMultipleChoiceViewModel extends BaseViewModel {
    /**
     * Holds the active answer filter. It starts as acceptAll, and setSearchQuery replaces it;
     * every change makes the combined LiveData recompute.
     */
    private final MutableLiveData<Predicate<Answer>> answerFilter = new MutableLiveData<>();
    private final MutableLiveData<Step> currentStep = new MutableLiveData<>();

    /**
     * State of the select-all toggle. It starts false, changeSelectionForAllAnswers flips it, and
     * deselecting any single answer resets it to false.
     */
    public final MutableLiveData<Boolean> allSelected = new MutableLiveData<>(false);
    private final ConfigProviderTalent configProvider = new ConfigProviderTalent();

    private TalentWizardViewModel wizardViewModel;

    public TalentWizardStepMultipleChoiceViewModel() {
        answerFilter.setValue(TalentWizardStepMultipleChoiceViewModel::acceptAll);
    }

    /**
     * Returns 0 when no step is set; otherwise the colour comes from the wizard view model for
     * this step.
     */
    public int getStepColor() {
        if (currentStep.getValue() != null) {
            return wizardViewModel.getCategoryColor(currentStep.getValue());
        }
        return 0;
    }

    @SuppressWarnings("WeakerAccess")
    public LiveData<List<Answer>> getFilteredAnswers() {
        // Combines currentStep with answerFilter through filterAnswers, so the list reacts to both
        // new steps and new search queries.
        return LiveDataUtils.combine(currentStep, answerFilter, TalentWizardStepMultipleChoiceViewModel::filterAnswers);
    }

    public int getStepIcon() {
        if (currentStep.getValue() != null) {
            return wizardViewModel.getCategoryIcon(currentStep.getValue());
        }
        return 0;
    }

    private void changeSelectionForAllAnswers() {

        Step step = currentStep.getValue();
        Boolean selected = allSelected.getValue();

        // Every answer gets the opposite of the current flag. For example, with allSelected false
        // all answers become selected and the flag becomes true; a second call clears them all
        // again.
        if (step != null && selected != null) {
            List<Answer> answers = step.getPossibleAnswers();
            if (answers != null) {
                for (Answer answer : answers) {
                    // Copies the step's answer type and category onto each answer, so they carry
                    // them when they are later passed to the wizard.
                    answer.setAnswerType(step.getAnswerType());
                    answer.setCategory(step.getCategoryName());
                    answer.setSelected(!selected);
                }
            }

            step.setPossibleAnswers(answers);
            allSelected.setValue(!selected);
            // The step object was changed in place, so setting it again is what makes observers of
            // currentStep, such as the filtered list and getAnySelected, update.
            currentStep.setValue(step);
        } else {
            String error = tag + "changeSelectionForAllAnswers(); currentStep or allSelected == null";
            logger.logError(error, new NullPointerException(error));
        }


    }

    public String getStepStructure() {
        return configProvider.getStepStructure();
    }

    private boolean isAnswerSelected(Answer answer) {
        return answer != null && answer.getSelected();
    }

    /**
     * Returns true at the first selected answer; a null list, or only null or unselected entries,
     * gives false.
     */
    private Boolean containsSelectedAnswer(Step step) {
        List<Answer> answerList = step.getPossibleAnswers();
        if (answerList != null) {
            for (Answer answer : answerList) {
                if (isAnswerSelected(answer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the answer back at its index and, when a step is set, copies that step's answer type
     * and category onto it.
     */
    private void updateAnswer(Answer answer, int answerIndex, List<Answer> answerList, boolean isSelected) {
        answer.setSelected(isSelected);
        answerList.set(answerIndex, answer);
        if (currentStep.getValue() != null) {
            answer.setAnswerType(currentStep.getValue().getAnswerType());
            answer.setCategory(currentStep.getValue().getCategoryName());
        }
    }

    private boolean canProceed(Step step) {
        return step != null && containsSelectedAnswer(step);
    }

    public LiveData<Boolean> getAnySelected() {
        // Re-evaluated every time currentStep is set, for example after each click or toggle.
        return Transformations.map(currentStep, this::containsSelectedAnswer);
    }

    public void toggleAllAnswers() {
        changeSelectionForAllAnswers();
    }

    public void onAnswerClicked(Answer answer) {

        //Get the current step
        Step step = currentStep.getValue();
        if (step == null) {
            String error = tag + "_onAnswerClicked(); answer == null";
            logger.logError(error, new NullPointerException(error));
            return;
        }


        //Get the possible answers
        List<Answer> answers = step.getPossibleAnswers();

        //Get the index of the clicked answer.
        int answerIndex = ((answers != null) && !answers.isEmpty()) ? answers.indexOf(answer) : 0;

        // indexOf returns -1 when the clicked answer is not among the step's answers; this is
        // logged and the click is ignored. A null or empty list uses index 0 instead.
        if (answerIndex == -1) {
            String error = tag + "_onAnswerClicked() - MultipleChoiceVM. index == -1.";
            logger.logError(error, new IndexOutOfBoundsException(error));
            return;
        }

        //If the answer was selected, deselect it and set all selected to false.
        if (answers != null && answers.get(answerIndex).getSelected()) {
            updateAnswer(answer, answerIndex, answers, false);
            allSelected.setValue(false);
        } else if (answers != null) {
            updateAnswer(answer, answerIndex, answers, true);
        }

        step.setPossibleAnswers(answers);
        currentStep.setValue(step);

    }

    @SuppressWarnings("WeakerAccess")
    public void onAllAnswersSelected() {
        Step step = currentStep.getValue();

        // Does nothing unless a step is set and at least one answer is selected.
        if (canProceed(step)) {
            //Get all selected answers
            List<Answer> allAnswers = step.getPossibleAnswers();

            List<Answer> allSelectedAnswers = new ArrayList<>();
            if (allAnswers != null) {
                for (Answer answer : allAnswers) {
                    if (isAnswerSelected(answer)) {
                        allSelectedAnswers.add(answer);
                    }
                }
            }

            /* Get and remove the first answer since this will be the main answer.
            However, the other answers have to be passed to the ViewModel aswell, so do not use List#get(0)*/
            if (allSelectedAnswers.isEmpty()) {
                String message = tag + "_onAllAnswersSelected(); givenAnswers.size() == 0.... This may not happen!";
                logger.logError(message, new IllegalStateException(message));
                return;
            }
            // The first selected answer in list order becomes the main answer, and the rest go
            // along as extra answers. For example, with A, C and D selected, A is the main answer
            // and [C, D] is passed as the list.
            Answer selectedAnswer = allSelectedAnswers.remove(0);
            // Without a step id nothing is sent to the wizard.
            if(step.getCurrentStepId() != null) {
                wizardViewModel.onAnswerChosen(selectedAnswer, step.getCurrentStepId(), allSelectedAnswers);
            }

        }
    }

    public void onDismissed() {
        hideKeyboardEvent.call();
    }

    public void setSearchQuery(CharSequence query) {
        // The query is captured in a new predicate on every call. Setting it triggers
        // getFilteredAnswers and getNoMatchingAnswers.
        this.answerFilter.setValue((answer -> matchesTitle(query, answer)));
    }

    public void setCurrentStep(Step step) {
        this.currentStep.setValue(step);
    }

    public void setWizardViewModel(TalentWizardViewModel wizardViewModel) {
        this.wizardViewModel = wizardViewModel;
    }

    public LiveData<Boolean> getNoMatchingAnswers() {
        return LiveDataUtils.combine(currentStep, answerFilter, TalentWizardStepMultipleChoiceViewModel::hasNoMatchingAnswers);
    }

    @Override
    public void onBackPressed() {
        // Notifies the wizard first, then clears the answers stored after this step's id when that
        // id is known.
        wizardViewModel.onBackPressed();
        if(currentStep.getValue() != null && currentStep.getValue().getCurrentStepId() != null) {
            wizardViewModel.clearAnswersAfter(currentStep.getValue().getCurrentStepId());
        }
    }


    private static boolean matchesTitle(CharSequence query, Answer answer) {
        // Case-insensitive substring match on the title; answers without a title never match.
        return (answer.getTitle() != null) && answer.getTitle().toLowerCase().contains(query.toString().toLowerCase());
    }

    private static boolean acceptAll(Answer answer) {
        return true;
    }

    private static Boolean hasNoMatchingAnswers(Step step, Predicate<Answer> answerPredicate) {
        // True when the step has no answer list, or when the filter keeps none of its answers.
        return step.getPossibleAnswers() == null || step.getPossibleAnswers().stream().filter(answerPredicate).count() == 0;
    }

    private static List<Answer> filterAnswers(Step step, Predicate<Answer> answerPredicate) {
        return step.getPossibleAnswers() != null ? step.getPossibleAnswers().stream().filter(answerPredicate).collect(Collectors.toList()) : null;
    }
}

/*
 * Runs the talent wizard: it fetches steps one at a time from the repository, opens the screen
 * that fits each step's answer type, collects the chosen answers per step and finally sends them
 * as a profile. The constructor requests step 1. onAnswerChosen stores the answers and then either
 * requests the answer's next step after a short delay or, when that next step is 0, opens the
 * preferences screen, from which submitProfile sends everything. stepHistory counts the wizard
 * screens shown, so onBackPressed knows when a back press leaves the wizard. Step screens such as
 * the location step call into this ViewModel for storing answers and for category colors and
 * icons.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;

import com.velsazo.mijnstucommapp.config.ConfigProviderTalent;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Profile;
import com.velsazo.mijnstucommapp.models.talent.Step;
import com.velsazo.rocwestbrabant.R;

import app.dialog.ModalDialogBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import app.network.NetworkResponse;

import app.repository.TalentRepository;

import app.util.ResourcesUtil;

public class TalentWizardViewModel extends BaseViewModel
{
    /**
     * Keyed by step id; each entry holds the selected answer first and then any extra answers of
     * that step, and is replaced whole when the step is answered again.
     */
    private final MutableLiveData<SparseArray<List<Answer>>> answersByStep = new MutableLiveData<>();
    private final TalentRepository repository = new TalentRepository();
    /**
     * Gets one entry per step screen shown, plus -1 for the preferences screen; onBackPressed
     * reads only its size.
     */
    private final Deque<Integer> stepHistory = new ArrayDeque<>();
    private final ConfigProviderTalent configProvider = new ConfigProviderTalent();

    public TalentWizardViewModel()
    {
        super();
        // Step 1 is fetched with no answer id, since no answer comes before it.
        requestStep(1, null);
        answersByStep.setValue(new SparseArray<>());
    }

    private void onStepLoaded(NetworkResponse<Step> response)
    {
        isLoading.setValue(false);
        // A response without data shows a generic error and closes the wizard rather than opening
        // an empty step screen.
        if (response.getData() != null)
        {
            showStep(response.getData());
        }
        else
        {
            errorMessage.setValue(R.string.error_occurred);
            finishEvent.call();
        }
    }

    private void onNextStepRequested(Answer answer)
    {
        // Both the next step id and the id of the answer that led to it are passed to fetchStep.
        requestStep(answer.getNextStep(), answer.getId());
    }

    private void onProfileSent(NetworkResponse<Void> response)
    {
        // Only a success marks the profile as sent and closes the wizard; a failure shows a
        // non-cancelable dialog whose OK button also closes it.
        if (response.getError() == null)
        {
            repository.markTalentProfileSent();
            finishEvent.call();
        }
        else
        {
            showErrorDialog();
        }
    }

    private void requestStep(int stepId, Integer answerId)
    {
        repository.fetchStep(stepId, answerId, this::onStepLoaded);
    }

    private void showStep(Step stepData)
    {
        // navigate to the new wizard step and provide it the data it needs to show the question + the possible answers
        if (stepData != null && stepData.getAnswerType() != null)
        {
            // Recorded before navigating, so onBackPressed already counts this screen.
            stepHistory.add(stepData.getCurrentStepId());
            Integer actionId;
            // "radio" opens the single-choice screen, "checkbox" the multiple-choice screen, and
            // any other type the location screen.
            if (stepData.getAnswerType().equals("radio"))
                actionId = R.id.TalentStepSingleChoice;
            else if (stepData.getAnswerType().equals("checkbox"))
                actionId = R.id.TalentStepMultipleChoice;
            else
                actionId = R.id.TalentStepLocation;
            navigate(actionId, false, "CURRENT_STEP", stepData);
        }
        else
        {
            logger.logError(tag + "_navigateToNextWizardStep(); stepData.getAnswerType() == null or stepData is null!",
                    new NullPointerException());
            finishEvent.call();
        }
    }

    private void showPreferences(int stepId)
    {
        // get the answers the user chose (in steps)
        SparseArray<List<Answer>> answers = answersByStep.getValue();
        Profile profile = new Profile(repository.getTalentHash(), answers);
        isLoading.setValue(false);
        // lets check if the user filled in enough questions
        if (stepId >= configProvider.getMinimumAmountOfSteps())
        {
            // marks the preferences screen in the step history
            stepHistory.add(-1);
            navigate(R.id.TalentStepPreferences, false, "PREFERENCES", profile);
        }
        else
        {
            errorMessage.setValue(R.string.talent_wizard_preferences_error_profile);
        }
    }

    private void showErrorDialog()
    {
        ModalDialogBuilder dialog = new ModalDialogBuilder();
        dialog.setTitle(R.string.talent_wizard_error_dialog_title);
        dialog.setDescription(R.string.talent_wizard_error_dialog_description);
        dialog.setPositiveButton(android.R.string.ok);
        dialog.setPositiveAction(finishEvent::call);
        dialog.setCancelable(false);
        navigate(R.id.action_TalentStepPreferences_to_modalDialog, false, "modal_dialog", dialog);
    }

    private void storeAnswers(Answer selectedAnswer, int currentStepId, List<Answer> additionalAnswers)
    {
        SparseArray<List<Answer>> allAnswers = answersByStep.getValue();
        if (allAnswers == null)
            allAnswers = new SparseArray<>();

        // A fresh list on each call means answering a step again drops its earlier answers instead
        // of adding to them.
        List<Answer> storedAnswersForStep = new ArrayList<>();
        storedAnswersForStep.add(selectedAnswer);

        if (additionalAnswers != null)
            storedAnswersForStep.addAll(additionalAnswers);

        allAnswers.put(currentStepId, storedAnswersForStep);

        // Setting the value again notifies observers even though it is the same SparseArray
        // object.
        answersByStep.setValue(allAnswers);
    }

    public int getCategoryIcon(Step stepData)
    {
        // Both category helpers look up the step's category name in the config provider;
        // getCategoryColor also turns the color resource into a color value.
        return configProvider.getCategoryForString(stepData.getCategoryName()).getIcon();
    }

    public void onAnswerChosen(Answer selectedAnswer, int currentStepId, List<Answer> additionalAnswers)
    {
        isLoading.setValue(true);
        // store the new answers the user chose
        storeAnswers(selectedAnswer, currentStepId, additionalAnswers);
        if (selectedAnswer != null && selectedAnswer.getNextStep() == 0) // we got to the end of the wizard
        {
            showPreferences(currentStepId);
        }
        else
        {
            // The next step is requested 100 ms later on the main thread; isLoading stays true
            // until onStepLoaded clears it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> onNextStepRequested(selectedAnswer),
                    100L);
        }
    }

    public void submitProfile()
    {
        // send profile
        repository.sendTalentProfile(repository.getTalentHash(), answersByStep.getValue(), this::onProfileSent);
    }

    public void clearAnswersAfter(int currentStepId)
    {
        // Only the entry for the id right after currentStepId is removed: currentStepId 3 deletes
        // key 4 but keeps 5 and later.
        SparseArray<List<Answer>> allAnswers = answersByStep.getValue();
        if (allAnswers != null)
            allAnswers.delete(currentStepId + 1);
    }

    @Override
    public void onBackPressed()
    {
        // Example: with two entries, a back press removes one entry and goes back one screen; with
        // one entry left, the next back press also finishes the wizard.
        if (stepHistory.size() == 1 || stepHistory.isEmpty()) // this means we are leaving the wizard
        {
            navigateBackEvent.call();
            finishEvent.call();
        }
        else // we pop a step otherwise
        {
            stepHistory.pop(); // back to last wizard step
            navigateBackEvent.call();
        }
    }

    public int getCategoryColor(Step stepData)
    {
        return ResourcesUtil.getColor(configProvider.getCategoryForString(stepData.getCategoryName()).getColor());
    }
}

/*
 * Drives a star-rating survey one question at a time. openSurvey or openLatestSurvey sets the
 * survey id, sets index 0 and loads the questions, which fills the question list and an answer
 * list of the same size. The screen reads LiveData derived from currentIndex, questions, answers,
 * connectivity and isSubmitting. A rating of 2 or less asks for a comment before the survey moves
 * on. After the last question the survey is marked completed in SurveyManager and the answers are
 * submitted, and the submit result sets isSubmitting, which drives the thanks or failure feedback.
 */
package com.velsazo.mijnstucommapp.controller.screens.survey.questions;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.velsazo.mijnstucommapp.models.survey.Survey;
import com.velsazo.mijnstucommapp.models.survey.SurveyState;
import com.velsazo.mijnstucommapp.models.survey.answers.StarAnswer;
import com.velsazo.mijnstucommapp.models.survey.questions.QuestionEntity;
import com.velsazo.rocwestbrabant.R;

import java8.util.Optional;

import app.livedata.LiveDataCombiner;

import java.util.Arrays;
import java.util.List;

import app.base.BaseViewModel;
import app.dialog.ModalDialogBuilder;
import app.network.NetworkingError;
import app.survey.SurveyManager;
import app.util.ResourcesUtil;

import app.livedata.SingleLiveEvent;
import app.resource.ErrorType;
import app.resource.Resource;

public class SurveyViewModel extends BaseViewModel {

    public enum FeedbackState { NO_INTERNET, THANKS, NO_SUCCESS, WAITING_FOR_RESPONSE, DONT_SHOW }

    /**
     * Smallest value that hasRating counts as a given rating.
     */
    private static final Integer MIN_RATING = 1;

    /**
     * Also serves as the mediator that the submit request is attached to by submitAnswers. Its
     * sources run only while the activity observes it.
     */
    private final MediatorLiveData<String> message = new MediatorLiveData<>();

    /**
     * Holds the loaded questions and is also the mediator through which the questions request is
     * observed.
     */
    private final MediatorLiveData<List<QuestionEntity>> questions = new MediatorLiveData<>();
    /**
     * Holds one slot per question, null until rated. The list comes from Arrays.asList, so it has
     * a fixed size: set works, but add or remove would throw.
     */
    private final MutableLiveData<List<StarAnswer>> answers = new MutableLiveData<>();

    private final app.repository.SurveyViewModel repository = new app.repository.SurveyViewModel();
    /**
     * Kept so that loadQuestions can remove the previous request before it adds a new one.
     */
    private LiveData<Resource<List<QuestionEntity>>> questionsSource;
    private String surveyDataId;
    /**
     * Index into both questions and answers.
     */
    public final MutableLiveData<Integer> currentIndex = new MutableLiveData<>();

    /**
     * Read by the activity to decide whether back closes the screen.
     */
    private boolean finished = false;

    /**
     * Null while a submission is pending, true after success, and false after a server response
     * failure.
     */
    private final SingleLiveEvent<Boolean> isSubmitting = new SingleLiveEvent<>();

    public LiveData<Boolean> getShowFeedback() {
        return Transformations.map(getFeedbackState(), feedbackState -> {
            return shouldShowFeedback(feedbackState);
        });
    }

    private static Boolean shouldShowFeedback(FeedbackState feedbackState) {
           return feedbackState == FeedbackState.NO_INTERNET ||
                   feedbackState == FeedbackState.NO_SUCCESS ||
                   feedbackState == FeedbackState.THANKS;
    }

    public LiveData<FeedbackState> getFeedbackState() {
        return LiveDataCombiner.combine(
                connectivity,
                isSubmitting,
                (connected, submitted) -> resolveState(connected, submitted)
        );
    }

    /**
     * Offline comes from isOffline() and wins over any submit result. When online, true gives
     * THANKS, false gives NO_SUCCESS, and null (pending or never submitted) gives DONT_SHOW.
     */
    private FeedbackState resolveState(Boolean connected, Boolean submitted) {
            if (isOffline()) {
                return FeedbackState.NO_INTERNET;
            }
            if (!isOffline() && Boolean.TRUE.equals(submitted)) {
                return FeedbackState.THANKS;
            }
            if (!isOffline() && Boolean.FALSE.equals(submitted)) {
                return FeedbackState.NO_SUCCESS;
            }

            return FeedbackState.DONT_SHOW;
    }

    public LiveData<Boolean> getHideBackButton() {
        return LiveDataCombiner.combine(
                currentIndex,
                getFeedbackState(),
                (index, feedbackState) -> {
                    return shouldHideBackButton(index, feedbackState);
                }
        );
    }

    private static Boolean shouldHideBackButton(Integer index, FeedbackState feedbackState) {
        // && binds tighter than ||, so the button is hidden on the first question, or whenever
        // thanks is shown, whatever the index.
        return index != null && index == 0 || feedbackState == FeedbackState.THANKS;
    }

    public void onNextButtonPressed() {
        Integer currentIndex = this.currentIndex.getValue();
        // get(currentIndex) also throws if the index is outside the answer list.
        if (currentIndex == null || this.answers.getValue() == null || this.answers.getValue().get(currentIndex) == null) {
            String message = tag + "_surveyButtonPressed: Impossible null value - needs investigation";
            logger.logError(message, new IllegalStateException(message));
            return;
        }
        // The stored value is the int string written by onRatingChanged. Values of 1 or 2 open the
        // comment dialog, which moves on through onReasonEntered, while 3 and up move on at once.
        int value = Integer.parseInt(this.answers.getValue().get(currentIndex).getValue());
        if (value <= 2) {
            showCommentDialog(value);
        } else {
            goToNextQuestion();
        }
    }

    private void goToNextQuestion() {
        Integer currentIndex = this.currentIndex.getValue();

        if (currentIndex == null || this.questions.getValue() == null) {
            String message = tag + "_answeringCurrentQuestionCompleted: Impossible null value - needs investigation";
            logger.logError(message, new IllegalStateException(message));
            return;
        }

        // Example: at index 4 of 5 questions the survey is marked completed before the answers are
        // sent, so the local state changes even if the submit later fails.
        if (currentIndex == this.questions.getValue().size() - 1) {
            completeSurvey();
            submitAnswers();
        } else {
            this.currentIndex.setValue(currentIndex + 1);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public LiveData<Integer> getRating() {
        return LiveDataCombiner.combine(this.answers, this.currentIndex, (answers, currentQuestionIndex) -> {
            return parseAnswerValue(answers, currentQuestionIndex);
        });
    }

    private static Integer parseAnswerValue(List answers, Integer currentQuestionIndex) {
        // Returns null before any rating, so getHasRating yields false; a stored "4" gives 4.
        if (currentQuestionIndex == null || answers == null || answers.isEmpty() || answers.get(currentQuestionIndex) == null) {
            return null;
        }

        return Integer.parseInt(((StarAnswer) answers.get(currentQuestionIndex)).getValue());
    }

    public LiveData<Integer> getQuestionCount() {
        return Transformations.map(this.questions, List::size);
    }

    public LiveData<String> getQuestionNumber() {
        return LiveDataCombiner.combine(
                this.currentIndex,
                getQuestionCount(),
                (currentIndex, allQuestions) -> {
                    return formatQuestionNumber(currentIndex, allQuestions);
                }
        );
    }

    private static String formatQuestionNumber(Integer currentIndex, Integer allQuestions) {
        // Without questions it passes 0 and 0. Otherwise the index is passed 1-based, so index 0
        // of 5 passes 1 and 5.
        if (allQuestions == null || allQuestions <= 0) {
            return String.format(ResourcesUtil.getString(R.string.feedback_question_number), 0, 0);
        } else {
            return String.format(ResourcesUtil.getString(R.string.feedback_question_number), currentIndex + 1, allQuestions);
        }
    }

    public LiveData<Boolean> getHasRating() {
        return Transformations.map(getRating(), (rating) -> {
            return hasRating(rating);
        });
    }

    /**
     * True once a rating of 1 or more is set.
     */
    private static Boolean hasRating(Integer rating) {
        return rating != null && rating >= MIN_RATING;
    }

    public LiveData<Boolean> getIsLastQuestion() {
        return LiveDataCombiner.combine(this.currentIndex, this.questions, (currentIndex, allQuestions) -> {
            return isLastQuestion(currentIndex, allQuestions);
        });
    }

    private static Boolean isLastQuestion(Integer currentIndex, List allQuestions) {
        // A null index or list counts as the last question. Example: index 2 of 3 questions gives
        // 2 + 1 == 3, which is true.
        return currentIndex == null || allQuestions == null || currentIndex + 1 == allQuestions.size();
    }

    public LiveData<String> getFeedbackDescription() {
        return Transformations.map(getFeedbackState(), (status) -> {
            return resolveMessageText(status);
        });
    }

    private String resolveMessageText(FeedbackState status) {
        if (status == FeedbackState.THANKS) {
            return resolveThanksDescription();
        } else {
            return ResourcesUtil.getString(R.string.empty);
        }
    }

    public LiveData<String> getFeedbackTitle() {
        return Transformations.map(getFeedbackState(), (status) -> {
            return resolveTitleText(status);
        });
    }

    /**
     * Any other state, including DONT_SHOW and NO_INTERNET, gets the no-internet title.
     */
    private String resolveTitleText(FeedbackState status) {
        if (status == FeedbackState.THANKS) {
            return resolveThanksTitle();
        } else if (status == FeedbackState.NO_SUCCESS){
            return ResourcesUtil.getString(R.string.feedback_no_succes_title);
        } else {
            return ResourcesUtil.getString(R.string.placeholder_survey_activity_no_internet);
        }
    }

    public LiveData<String> getQuestionText() {
        return LiveDataCombiner.combine(
                this.currentIndex,
                this.questions,
                (currentIndex, allQuestions) -> {
                    return questionTextAt(currentIndex, allQuestions);
                }
        );
    }

    private static String questionTextAt(Integer currentIndex, List allQuestions) {
        // Returns empty text until questions are loaded.
        if (allQuestions == null || currentIndex == null || allQuestions.isEmpty() || allQuestions.get(currentIndex) == null) {
            return "";
        }

        return ((QuestionEntity) allQuestions.get(currentIndex)).getQuestionText();
    }

    //Region private stuff

    private void onFetchError(NetworkingError error) {
        // A 404 means there is no survey: it is marked completed and no dialog is shown. Other
        // errors set finished and offer a retry dialog; code -200 is not logged.
        if (error.getCode() == 404) {
            onNoSurveyFound();
        } else {
            finished = true;
            showNoQuestionsDialog();
            if (error.getCode() != -200) {
                String errorMessage = tag + "fetchSurveyQuestions: Error with code: " + error.getCode() + " msg: " + error.getMessage();
                logger.logError(errorMessage, new Exception(errorMessage));
            }
        }
    }

    private void onNoSurveyFound() {
        finished = true;

        completeSurvey();
    }

    private void completeSurvey() {
        // If SurveyManager cannot find the id, only an error is logged.
        SurveyManager.findSurvey(surveyDataId)
                .ifPresentOrElse(SurveyViewModel::saveSurveyCompleted,
                        this::onMarkCompletedFailed);
    }

    private void onMarkCompletedFailed() {
        String message = tag + "_markSurveyCompleted: Cannot find survey to mark -> needs investigation";
        logger.logError(message, new IllegalStateException(message));
    }

    private static void saveSurveyCompleted(Survey survey) {
        SurveyManager.updateState(survey, SurveyState.COMPLETED);
    }

    private void onQuestionsLoaded(Resource<List<QuestionEntity>> resource) {
        // Called only when hasData() is true. An empty list is treated the same as a missing
        // survey.
        if (!resource.getData().isEmpty()) {
            questions.setValue(resource.getData());
            // Example: 5 questions give [null, null, null, null, null]. finished is reset so that,
            // after a retry, back steps through the questions again.
            List<StarAnswer> emptyAnswers = Arrays.asList(new StarAnswer[resource.getData().size()]);
            answers.setValue(emptyAnswers);

            finished = false;
        } else {
            onNoSurveyFound();
        }
    }

    private void onQuestionsResponse(Resource response) {
        if (response != null) {
            // The loading flag follows the status of every emission.
            this.isLoading.setValue(response.status == ErrorType.LOADING);

            if (response.hasData()) {
                onQuestionsLoaded(response);
            }

            // Errors with code -200 are skipped. One emission can be handled both as data and as
            // an error.
            if (response.isError() && response.getError().getCode() != -200) {
                onFetchError(response.getError());
            }
        }
    }

    private void onSubmitResponse(Resource response) {
        if (response != null) {
            this.isLoading.setValue(response.status == ErrorType.LOADING);

            // Success makes resolveState return THANKS. Only a RESPONSE failure sets false
            // (NO_SUCCESS); other non-success statuses leave isSubmitting null.
            if (response.isSuccess()) {
                isSubmitting.setValue(true);
                finished = true;
            } else if (response.status == ErrorType.RESPONSE) {
                isSubmitting.setValue(false);
                if (response.getError().getCode() != -200) {
                    String errorMessage = tag + "submitAnswers: Issue handing in survey. " +
                            "surveyDataId=" + this.surveyDataId + "  questions.getValue()=" + String.valueOf(this.questions.getValue())
                            + " answers.getValue()=" + String.valueOf(this.answers.getValue());
                    logger.logError(errorMessage, new Exception(errorMessage));
                }
            }
        }
    }

    private void loadQuestions() {
        // Set before the request, so progress shows at once.
        this.isLoading.setValue(true);

        // A retry or reload replaces the earlier request's source.
        if (questionsSource != null) this.questions.removeSource(questionsSource);
        // The assignment inside addSource stores the new source so the next call can remove it.
        this.questions.addSource(questionsSource = repository.getSurveyQuestions(surveyDataId), this::onQuestionsResponse);
    }

    private void submitAnswers() {
        // Cleared first so that the feedback state reads DONT_SHOW until the result arrives.
        isSubmitting.setValue(null);

        // The response is handled through message, so the request is observed only while message
        // has an active observer.
        this.message.addSource(repository.submitSurveyAnswers(this.surveyDataId, this.questions.getValue(), this.answers.getValue()), this::onSubmitResponse);
    }

    private void showNoQuestionsDialog() {
        ModalDialogBuilder builder = new ModalDialogBuilder();
        builder.setTitle(R.string.dialog_feedback_no_questions_found_title);
        builder.setDescription(R.string.dialog_feedback_no_questions_found_desc);
        builder.setPositiveButton(R.string.dialog_feedback_try_again);
        // Try again reruns loadQuestions with the current surveyDataId; Close fires finishEvent.
        builder.setPositiveAction(this::loadQuestions);
        builder.setNegativeButton(R.string.dialog_close);
        builder.setNegativeAction(finishEvent::call);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);

        this.navigate(R.id.ModalDialog, false, "modal_dialog", builder);
    }

    private void showCommentDialog(int value) {
        ModalDialogBuilder builder = new ModalDialogBuilder();
        builder.setTitle(R.string.dialog_feedback_comment_title);
        builder.setDescription(String.format(ResourcesUtil.getString(R.string.dialog_feedback_comment_desc), value));
        builder.setInputEnabled(true);
        builder.setInputHint(R.string.dialog_feedback_comment_hint);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_feedback_ok);
        // The typed comment goes to onReasonEntered, which stores it and moves on. This dialog has
        // only a positive button.
        builder.setOnInputConfirmed(this::onReasonEntered);

        this.navigate(R.id.ModalDialog, false, "modal_dialog", builder);
    }

    //End region

    public MediatorLiveData<String> getMessage() {
        return this.message;
    }

    public void openSurvey(String surveyId) {
        this.surveyDataId = surveyId;
        // Resets to the first question before the load, so the index-based getters start at 0.
        this.currentIndex.setValue(0);
        this.loadQuestions();
    }

    public void openLatestSurvey() {
        // Without an open survey id it logs the problem and shows the retry dialog.
        SurveyManager.getOpenSurveyId().ifPresentOrElse(this::openSurvey,
                this::onSurveyNotFound);
    }

    private void onSurveyNotFound() {
        String message = tag + "_initWithoutId: Could not find an open survey -- Needs investigation";
        logger.logError(message, new IllegalStateException(message));

        showNoQuestionsDialog();
    }

    @Override
    public void onReload() {
        this.loadQuestions();
    }

    public void goToPreviousQuestion() {
        // Stops at index 0, so a null or zero index is left unchanged.
        if (this.currentIndex.getValue() != null && this.currentIndex.getValue() > 0) {
            this.currentIndex.setValue(this.currentIndex.getValue() - 1);
        }
    }

    public void onCloseSurvey() {
        finished = true;
        finishEvent.call();
    }

    /**
     * The rating is truncated to an int, so 3.5 is stored as "3". A new StarAnswer replaces the
     * slot, which drops any comment entered earlier for that question.
     */
    public void onRatingChanged(float rating) {
        if (this.answers.getValue() == null || this.currentIndex.getValue() == null) {
            String message = tag + "_onRatingChanged: Impossible null value - needs investigation";
            logger.logError(message, new IllegalStateException(message));
            return;
        }
        List<StarAnswer> currentAnswerList = this.answers.getValue();
        StarAnswer newAnswer = new StarAnswer();
        newAnswer.setValue(String.valueOf((int) rating));
        // An empty list means no questions are loaded, so nothing is stored.
        if (!currentAnswerList.isEmpty()) {
            currentAnswerList.set(this.currentIndex.getValue(), newAnswer);
        }
        // Setting the same list again notifies observers such as getRating.
        this.answers.setValue(currentAnswerList);
    }

    private void onReasonEntered(String comment) {
        if (this.answers.getValue() == null || this.currentIndex.getValue() == null) {
            String message = tag + "_userEnteredReason: null check failed, should not be possible";
            logger.logError(message, new IllegalStateException(message));
            return;
        }

        List<StarAnswer> currentAnswerList = this.answers.getValue();
        // onNextButtonPressed opens the comment dialog only after checking that this answer is non-null.
        StarAnswer currentAnswer = currentAnswerList.get(this.currentIndex.getValue());
        currentAnswer.setComment(comment);

        // Putting the same object back and setting the list again lets observers of answers see
        // the comment.
        currentAnswerList.set(this.currentIndex.getValue(), currentAnswer);
        this.answers.setValue(currentAnswerList);

        // Only after the comment is stored does the survey move on, so the last question submits
        // the answer together with its comment.
        goToNextQuestion();
    }

    private String resolveThanksDescription() {
        Optional<Survey> maybeSurvey = SurveyManager.findSurvey(surveyDataId);
        // Falls back to the built-in text when the survey is unknown or its thanks text is null or
        // empty.
        if (maybeSurvey.isPresent() &&
                maybeSurvey.get().getThanksDescription() != null &&
                !maybeSurvey.get().getThanksDescription().isEmpty()) {
            return maybeSurvey.get().getThanksDescription();
        } else {
            return ResourcesUtil.getString(R.string.feedback_provided_thanks_dialog_description);
        }
    }

    private String resolveThanksTitle() {
        Optional<Survey> maybeSurvey = SurveyManager.findSurvey(surveyDataId);
        // Uses the same fallback rule as resolveThanksDescription, applied to the title.
        if (maybeSurvey.isPresent() &&
                maybeSurvey.get().getThanksTitle() != null &&
            !maybeSurvey.get().getThanksTitle().isEmpty()) {
            return maybeSurvey.get().getThanksTitle();
        } else {

            return ResourcesUtil.getString(R.string.feedback_provided_thanks_dialog_title);
        }

    }

    /**
     * Lets other classes mark a survey COMPLETED without a view model instance.
     */
    public static void markSurveyCompleted(Survey survey) {
        saveSurveyCompleted(survey);
    }
}

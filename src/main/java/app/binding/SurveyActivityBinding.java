/*
 * Binds the survey screen to its view model. setVariable fetches nine LiveData once, and
 * executeBindings observes them plus isLoading in slots 0 to 9, so any change redraws the whole
 * screen. That covers the counter, the question, the star rating, the next button, and the
 * feedback panel that replaces the question once showFeedback is true. The back, close and next
 * buttons and the rating bar pass user actions to the view model. The binding flag lets the rating
 * listener tell a user's rating apart from one this class sets while redrawing.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.controller.screens.survey.questions.SurveyViewModel;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of survey_activity (58 = SurveyViewModel): the question with its counter and star rating,
 * next (or send on the last question), back, close, and the feedback panel after sending.
 */
public class SurveyActivityBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backButton, 1);
        sViewsWithIds.put(R.id.counterText, 2);
        sViewsWithIds.put(R.id.closeButton, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.questionText, 5);
        sViewsWithIds.put(R.id.ratingBar, 6);
        sViewsWithIds.put(R.id.nextButton, 7);
        sViewsWithIds.put(R.id.feedbackPanel, 8);
        sViewsWithIds.put(R.id.feedbackTitle, 9);
        // Ten mapped views take slots 1 to 10, leaving slot 0 for the root, so mapBindings is
        // asked for 11 entries.
        sViewsWithIds.put(R.id.feedbackText, 10);
    }

    @NonNull public final Button backButton;
    @NonNull public final TextView counterText;
    @NonNull public final Button closeButton;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView questionText;
    @NonNull public final RatingBar ratingBar;
    @NonNull public final Button nextButton;
    @NonNull public final LinearLayout feedbackPanel;
    @NonNull public final TextView feedbackTitle;
    @NonNull public final TextView feedbackText;

    @Nullable protected SurveyViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Boolean> showFeedback;
    private LiveData<Boolean> hideBack;
    private LiveData<Integer> rating;
    private LiveData<String> counter;
    private LiveData<Boolean> hasRating;
    private LiveData<Boolean> lastQuestion;
    private LiveData<String> feedbackDescription;
    private LiveData<String> feedbackHeading;
    private LiveData<String> question;
    /**
     * True only between the two assignments around setRating in executeBindings.
     */
    private boolean binding;

    private boolean dirty = true;

    public SurveyActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private SurveyActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 10 observer slots, 0 to 9, one for each LiveData registered in executeBindings.
        super(bindingComponent, root, 10);
        ((View) bindings[0]).setTag(null);
        this.backButton = (Button) bindings[1];
        this.counterText = (TextView) bindings[2];
        this.closeButton = (Button) bindings[3];
        this.progressBar = (ProgressBar) bindings[4];
        this.questionText = (TextView) bindings[5];
        this.ratingBar = (RatingBar) bindings[6];
        this.nextButton = (Button) bindings[7];
        this.feedbackPanel = (LinearLayout) bindings[8];
        this.feedbackTitle = (TextView) bindings[9];
        this.feedbackText = (TextView) bindings[10];
        this.backButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.goToPreviousQuestion();
        });
        this.closeButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.onCloseSurvey();
        });
        this.nextButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.onNextButtonPressed();
        });
        // A rating set here while binding is not the user's.
        this.ratingBar.setOnRatingBarChangeListener((bar, stars, fromUser) -> {
            if (viewModel != null && !binding) viewModel.onRatingChanged(stars);
        });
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
        this.viewModel = (SurveyViewModel) variable;
        this.showFeedback = viewModel.getShowFeedback();
        this.hideBack = viewModel.getHideBackButton();
        this.rating = viewModel.getRating();
        this.counter = viewModel.getQuestionNumber();
        this.hasRating = viewModel.getHasRating();
        this.lastQuestion = viewModel.getIsLastQuestion();
        this.feedbackDescription = viewModel.getFeedbackDescription();
        this.feedbackHeading = viewModel.getFeedbackTitle();
        this.question = viewModel.getQuestionText();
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
        final SurveyViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, showFeedback);
        updateLiveDataRegistration(1, hideBack);
        updateLiveDataRegistration(2, rating);
        updateLiveDataRegistration(3, counter);
        updateLiveDataRegistration(4, hasRating);
        updateLiveDataRegistration(5, lastQuestion);
        updateLiveDataRegistration(6, feedbackDescription);
        updateLiveDataRegistration(7, feedbackHeading);
        updateLiveDataRegistration(8, question);
        updateLiveDataRegistration(9, vm.isLoading);
        final boolean feedback = Boolean.TRUE.equals(showFeedback.getValue());
        // The progress bar follows isLoading alone; a null value hides it.
        progressBar.setVisibility(Boolean.TRUE.equals(vm.isLoading.getValue()) ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the hidden back button's space in the layout, unlike GONE.
        backButton.setVisibility(Boolean.TRUE.equals(hideBack.getValue()) ? View.INVISIBLE : View.VISIBLE);
        counterText.setText(counter.getValue());
        questionText.setText(question.getValue());
        // setRating calls the change listener synchronously. Raising the flag first makes the
        // listener skip that call, so a redraw does not send the shown rating back to the view
        // model as a new choice.
        binding = true;
        // A null rating shows zero stars.
        ratingBar.setRating(rating.getValue() == null ? 0 : rating.getValue());
        binding = false;
        // Next stays disabled until hasRating holds true, and null counts as false.
        nextButton.setEnabled(Boolean.TRUE.equals(hasRating.getValue()));
        // On the last question the button reads send instead of next.
        nextButton.setText(Boolean.TRUE.equals(lastQuestion.getValue()) ? R.string.survey_send : R.string.survey_next);
        // In feedback mode the question, rating and next button hide and the panel shows. The
        // counter, back and close buttons keep their own state.
        final int questionsShown = feedback ? View.GONE : View.VISIBLE;
        questionText.setVisibility(questionsShown);
        ratingBar.setVisibility(questionsShown);
        nextButton.setVisibility(questionsShown);
        feedbackPanel.setVisibility(feedback ? View.VISIBLE : View.GONE);
        // The feedback texts are set on every rebind, even while the panel is hidden.
        feedbackTitle.setText(feedbackHeading.getValue());
        feedbackText.setText(feedbackDescription.getValue());
    }
}

package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.interests

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import com.velsazo.mijnstucommapp.config.ConfigProviderTalent
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel
import com.velsazo.mijnstucommapp.models.talent.Answer
import com.velsazo.mijnstucommapp.models.talent.Step
import com.velsazo.rocwestbrabant.R
import app.livedata.SingleLiveEvent
import app.livedata.LiveDataUtils
import java.util.function.Predicate
import java.util.Locale

// ViewModel voor de wizardstap waarin interesses gekozen worden.
class TalentWizardStepInterestsViewModel : BaseViewModel() {
    private var wizardViewModel: TalentWizardViewModel? = null
    private var searchQuery: String? = null

    private val searchPredicate =
        MutableLiveData<Predicate<Answer>>()

    private val currentStep = MutableLiveData<Step>()
    @JvmField
    val selectedAnswers = MutableLiveData<MutableList<Answer>>()


    // Meldt de vorige positie van een verwijderd antwoord.
    val selectedIndexEvent: SingleLiveEvent<Int>

    // Vraagt om de zoekterm te wissen nadat een antwoord is toegevoegd.
    val clearEvent: SingleLiveEvent<Any>
    private val configProvider: ConfigProviderTalent = ConfigProviderTalent()

    init {
        selectedIndexEvent = SingleLiveEvent<Int>()
        clearEvent = SingleLiveEvent<Any>()
        // Starts as accept-all so the predicate is never null before the first search.
        searchPredicate.value = Predicate<Answer> { true }
        // The list is changed in place and reassigned to notify observers.
        selectedAnswers.value = ArrayList<Answer>(0)
    }
    fun getStepColor(): Int {
        if (currentStep.value != null) return wizardViewModel!!.getCategoryColor(currentStep.value)
        return 0
    }

    // Geeft de mogelijke antwoorden van de stap die nog niet geselecteerd zijn.
    fun getAvailableAnswers(): LiveData<List<Answer>?> {
        // Only step and predicate changes recompute this; a selection change alone does not.
        // Answers are filtered by selection and by the search text.
        return LiveDataUtils.combine(currentStep, searchPredicate) { step, predicate ->
            if (selectedAnswers.value == null || step?.possibleAnswers == null) null
            else step?.possibleAnswers?.filter { answer -> !selectedAnswers.value!!.contains(answer) && predicate!!.test(answer) }
        }
    }

    val stepIcon: Int
        get() = if (currentStep.value != null) wizardViewModel!!.getCategoryIcon(
            currentStep.value
        ) else 0

    fun getStepStructureJson(): String? {
        return configProvider.getStepStructure()
    }

    // Geeft alleen true als er sprake is van een actieve zoekopdracht.
    val isSearchActive: LiveData<Boolean>
        get() = Transformations.map(searchPredicate) {
            // searchQuery is stored just before the predicate is replaced, so it is current here;
            // an empty string counts as no search.
            searchQuery != null && searchQuery!!.length > 0
        }

    // Voegt het antwoord toe aan de selectedAnswers-lijst.
    fun addAnswer(newAnswer: Answer) {
        val answers: MutableList<Answer>? = selectedAnswers.value
        // A duplicate is not added, but the value is still reassigned and clearEvent still fires.
        if (answers != null && !answers.contains(newAnswer)) answers.add(newAnswer)
        selectedAnswers.value = answers
        clearEvent.call()
    }

    // Verzendt de geselecteerde antwoorden naar de wizardViewModel.
    fun submitAnswers() {
        if (selectedAnswers.value == null || selectedAnswers.value!!
                .size <= 0 || currentStep.value == null
        ) {
            errorMessage.value = R.string.error_occurred
            return
        }
        // The first selected answer carries answer type and category for the whole selection; the
        // full list is passed along.
        val categoryAnswer = selectedAnswers.value!!
            .get(0)
        categoryAnswer.answerType = currentStep.value!!.answerType
        categoryAnswer.category = currentStep.value!!.categoryName
        wizardViewModel!!.onAnswerChosen(
            categoryAnswer,
            currentStep.value!!.currentStepId!!, selectedAnswers.value
        )
    }

    fun clearPendingChanges() {
        clearEvent.call()
    }

    // Stelt de zoekterm en het bijbehorende filter in.
    fun setSearchQuery(searchString: CharSequence) {
        this.searchQuery = searchString.toString()
        // Case-insensitive substring match with Locale.ROOT, e.g. "Tech" matches "Biotechnologie".
        searchPredicate.value = Predicate<Answer> { (text) ->
            text!!.lowercase(Locale.ROOT).contains(
                searchString.toString().lowercase(Locale.ROOT)
            )
        }
    }


    // Verwijdert het antwoord uit de selectie en meldt de vorige positie.
    fun removeAnswer(answer: Answer) {
        val answers: MutableList<Answer>? =
            selectedAnswers.value
        if (answers == null) return
        // The index is taken before removal so the event carries the old position; an absent
        // answer gives -1 and removes nothing.
        val previousIndex = answers.indexOf(answer)
        answers.remove(answer)
        selectedAnswers.value = answers
        selectedIndexEvent.value = previousIndex
    }

    fun setCurrentStep(step: Step?) {
        currentStep.value = step
    }

    fun setWizardViewModel(wizardViewModel: TalentWizardViewModel?) {
        this.wizardViewModel = wizardViewModel
    }

    // Geeft true als de stap geen mogelijke antwoorden heeft
    // of als alle mogelijke antwoorden al geselecteerd zijn.
    fun getCanAdvance(): LiveData<Boolean> {
        // E.g. 3 possible answers with all 3 selected leaves 0 unselected and gives true.
        return LiveDataUtils.combine(currentStep, searchPredicate) { step, _ ->
            step?.possibleAnswers == null
                    || step?.possibleAnswers?.filter { answer ->
                selectedAnswers.value != null && !selectedAnswers.value!!.contains(answer)
            }?.size == 0
        }
    }

    // Geeft true bij een actieve zoekopdracht, zolang niet alle
    // mogelijke antwoorden al geselecteerd zijn.
    fun getCanProceed(): LiveData<Boolean> {
        // Needs non-empty search text and at least one unselected answer; a step without possible
        // answers yields a null size, which also passes the check.
        return LiveDataUtils.combine(currentStep, searchPredicate) { step, _ ->
            searchQuery != null
                    && searchQuery!!.length > 0
                    && selectedAnswers.value != null
                    && step?.possibleAnswers?.filter { answer ->
                !selectedAnswers.value!!.contains(answer)
            }?.size != 0
        }
    }

    // Verzendt ook een onBack naar de wizard als die beschikbaar is.
    override fun onBackPressed() {
        // The wizard handles back first, then answers after this step are cleared; both are
        // skipped without a wizard view model.
        if (wizardViewModel != null) wizardViewModel!!.onBackPressed()
        if (currentStep.value != null && wizardViewModel != null) wizardViewModel!!.clearAnswersAfter(
            currentStep.value?.currentStepId!!
        )
    }
}

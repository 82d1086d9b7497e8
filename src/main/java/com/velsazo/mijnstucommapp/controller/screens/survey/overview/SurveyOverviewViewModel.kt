/*
 * Loads the survey list from the repository, merges it with locally stored surveys, drops
 * completed ones and publishes the result in the surveys MediatorLiveData. Each load replaces the
 * previous repository source, so only the latest request can update the list. A permanent observer
 * keeps hasData in step with the list. The empty-state and empty-message streams combine that list
 * with connectivity. The init block starts the first load and attaches the observer, and onCleared
 * detaches it again.
 */
package com.velsazo.mijnstucommapp.controller.screens.survey.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.repository.SurveyViewModel
import com.velsazo.mijnstucommapp.models.survey.Survey
import com.velsazo.mijnstucommapp.models.survey.SurveyState
import com.velsazo.rocwestbrabant.R
import app.livedata.LiveDataCombiner
import app.resource.ErrorType
import app.resource.Resource
import app.base.BaseViewModel
import app.base.BaseViewModel.EmptyState
import app.survey.SurveyManager

class SurveyOverviewViewModel(private val surveyRepository: SurveyViewModel = SurveyViewModel()) :
    BaseViewModel() {

    /**
     * Holds the filtered, merged list; its only source at any time is the current repository
     * request.
     */
    val surveys = MediatorLiveData<List<Survey>>()
    /**
     * Registered with observeForever, so hasData updates even while no screen observes surveys.
     */
    private val surveysObserver: Observer<List<Survey>> = Observer<List<Survey>> { list -> updateHasSurveys(list) }
    // The latest load's source; the next load detaches it.
    private var surveysRequest: LiveData<Resource<List<Survey>>>? = null

    init {
        loadSurveys(false)
        // A MediatorLiveData only listens to its sources while it has an active observer, so this
        // forever observer is what lets the request from the line above reach handleSurveysResult.
        surveys.observeForever(surveysObserver)
    }

    private fun updateHasSurveys(list: List<Survey>?) {

        // A null or empty list gives false, and a list with one survey gives true.
        hasData.value = !(list == null || list.isEmpty())
    }

    /**
     * The loading flag follows the resource status, and data is published whatever the status, so
     * data that arrives with a LOADING result is shown too.
     */
    private fun handleSurveysResult(result: Resource<List<Survey>>?) {
        if (result != null) {
            isLoading.value = result.status == ErrorType.LOADING
        }

        // When the result carries no data, surveys keeps its previous value.
        result?.data?.apply {
            // The !! throws a NullPointerException if the merge returns null.
            val insertedSurveys = SurveyManager.mergeWithLocalSurveys(this.toMutableList())!!
            val filteredSurveys = filterIncomplete(insertedSurveys)
            surveys.value = filteredSurveys
        }
    }

    /**
     * Keeps order; for example, three surveys where only the middle one is COMPLETED yield the
     * first and the third.
     */
    private fun filterIncomplete(surveys: List<Survey>): List<Survey> {
        val result = mutableListOf<Survey>()
        for (survey in surveys) {
            if (survey.state != SurveyState.COMPLETED) {
                result.add(survey)
            }
        }
        return result
    }

    private fun loadSurveys(isManualRefresh: Boolean) {
        // Set before any result arrives; handleSurveysResult then sets it from each result's
        // status.
        isLoading.value = true

        // Detaching the old request stops a slower earlier load from overwriting the list with
        // older data.
        surveysRequest?.let { surveys.removeSource(it) }
        surveys.addSource(surveyRepository.getSurveys(isManualRefresh).also { surveysRequest = it }) { result ->
            handleSurveysResult(result)
        }
    }

    override fun onLoad() {
        loadSurveys(false)
    }

    override fun onRefresh() {
        // Unlike onLoad and reload, this passes true so the repository treats it as a manual
        // refresh.
        isRefreshing.value = true
        loadSurveys(true)
    }

    fun openSurvey(survey: Survey) {
        // The destination receives only the survey id, under the key "survey_id".
        navigate(R.id.action_SurveyChooser_to_Survey, false, "survey_id", survey.id)
    }


    fun reload(){
        loadSurveys(false)
    }

    private fun emptyStateType(
        surveys: List<Survey>?,
        connectivity: Boolean?
    ): EmptyState {
        // Offline status comes from isOffline(). For example, offline with an empty list gives
        // NO_INTERNET, online with an empty list gives NO_DATA, and any non-empty list gives
        // DONT_SHOW.
        val isOffline = isOffline()
        val isSurveysEmpty = surveys.isNullOrEmpty()
        return if (isOffline && isSurveysEmpty) {
            EmptyState.NO_INTERNET
        } else if (isSurveysEmpty) {
            EmptyState.NO_DATA
        } else {
            EmptyState.DONT_SHOW
        }
    }

    fun emptyState(): LiveData<EmptyState> {
        return LiveDataCombiner.combine(surveys, connectivity) { surveys, connectivity ->
            emptyStateType(surveys, connectivity)
        }
    }

    private fun emptyMessageId(surveys: List<Survey>?, connectivity: Boolean?): Int {
        val isOffline = isOffline()
        val isSurveysEmpty = surveys.isNullOrEmpty()
        // Only the offline-and-empty case picks the no-internet text; every other case, including
        // a non-empty list, gives placeholder_no_surveys.
        return if (isOffline && isSurveysEmpty) {
            R.string.placeholde_survey_overview_no_internet
        } else {
            R.string.placeholder_no_surveys
        }
    }

    fun emptyMessage() = LiveDataCombiner.combine(surveys, connectivity) { surveys, connectivity ->
        emptyMessageId(surveys, connectivity)
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the forever observer would stay attached to surveys after the view model
        // is gone.
        surveys.removeObserver(surveysObserver)
    }
}

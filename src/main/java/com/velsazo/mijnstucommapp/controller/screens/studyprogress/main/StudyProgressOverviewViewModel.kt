/*
 * Loads study programmes and an optional disclaimer from the repository into MediatorLiveData, and
 * derives from them what the overview shows: the loading and empty states, the multiple-programmes
 * flag, and formatted points, percentages and averages. Loading runs on creation, on retry and,
 * with fromNetwork true, on refresh. Each load detaches the previous repository source before
 * attaching a new one. Two one-shot events pass indexes to the fragment: selectedIndex opens the
 * dropdown at a position, and indexItemInRecycler scrolls the list there and also picks the
 * programme that openProgramDetail navigates to. Config flags decide which charts and buttons
 * appear.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.main

import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

import app.repository.StudyProgressViewModel

import com.velsazo.mijnstucommapp.config.ConfigProviderStudyProgress
import com.velsazo.mijnstucommapp.models.content.Content
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress
import com.velsazo.rocwestbrabant.R

import app.livedata.LiveDataCombiner

import java.io.Serializable

import app.util.NumberFormatter
import app.util.ResourcesUtil

import app.livedata.SingleLiveEvent
import app.resource.Resource
import app.resource.ErrorType

import app.base.BaseViewModel

/**
 * The StudyProgressOverviewViewModel is the viewModel that is linked to the StudyProgressOverviewFragment view.
 *
 * This Viewmodel also uses the StudyProgressViewModel to retrieve the data.
 *
 * It extends the BaseViewModel class.
 */
class StudyProgressOverviewViewModel : BaseViewModel() {


    companion object {
        /**
         * Returns true if the content of the string is not null or empty.
         * @param value A string value.
         */
        private fun isNonEmpty(value: String?) = !value.isNullOrEmpty()
        /**
         * Checks the Resource of the Disclaimer.
         * @param resource The resource with the disclaimer.
         */
        private fun onDisclaimerLoaded(viewModel: StudyProgressOverviewViewModel, resource: Resource<Content?>) {
            // Both loaders write isLoading, so the flag follows whichever resource reported last.
            viewModel.isLoading.value = resource.status == ErrorType.LOADING
            if (resource.isSuccess) {
                // Only a successful resource updates disclaimer, so loading and error states leave
                // the previous text in place.
                viewModel.disclaimer.value = resource.requireData()!!.description
            }
        }
        /**
         * Checks the Resource of the StudyProgrammes.
         * @param resource The resource with the studyProgrammes.
         */
        private fun onStudyProgrammesLoaded(viewModel: StudyProgressOverviewViewModel, resource: Resource<List<StudyProgress>?>) {
            viewModel.isLoading.value = resource.status == ErrorType.LOADING
            if (resource.isSuccess) {
                viewModel.studyProgrammes.value = resource.requireData()
            }
        }
        /**
         * Updates whether there are study programmes to show.
         * @param content The current list of studyProgrammes.
         */
        private fun onProgrammesChanged(viewModel: StudyProgressOverviewViewModel, content: List<StudyProgress?>) {
            viewModel.hasData.value = content.isNotEmpty()
        }

        /**
         * Example: two programmes give true, so the fragment adds the page indicator, while one or
         * none give false and it is removed.
         */
        private fun hasMultipleProgrammes(list: List<StudyProgress>): Boolean =
                list.size > 1

        /**
         * Branch order matters. A null or empty list gives NO_INTERNET when not connected and
         * NO_DATA otherwise. Any non-empty list gives DONT_SHOW.
         */
        private fun resolveDisplayState(
                viewModel: StudyProgressOverviewViewModel,
                studyProgrammes: List<StudyProgress>?,
                connected: Boolean?
        ): BaseViewModel.EmptyState = when {
            (connected == false && studyProgrammes.isNullOrEmpty()) -> BaseViewModel.EmptyState.NO_INTERNET
            !studyProgrammes.isNullOrEmpty() -> BaseViewModel.EmptyState.DONT_SHOW
            else -> BaseViewModel.EmptyState.NO_DATA
        }

    }

    @JvmField
    val disclaimer = MediatorLiveData<String>()
    @JvmField
    val studyProgrammes = MediatorLiveData<List<StudyProgress>>()
    /**
     * Both are one-shot events: the fragment scrolls and closes the dialog on indexItemInRecycler,
     * and opens the dialog on selectedIndex.
     */
    private val indexItemInRecycler = SingleLiveEvent<Int>()
    private val selectedIndex = SingleLiveEvent<Int>()
    private val repository = StudyProgressViewModel()
    private val configProvider = ConfigProviderStudyProgress()
    /**
     * Holds the current repository LiveData for each load, so the next load can detach it before
     * attaching a new one.
     */
    private var disclaimerSource: LiveData<Resource<Content>>? = null
    private var studyProgrammesSource: LiveData<Resource<List<StudyProgress>>>? = null

    /**
     * Kept as a field so that onCleared can remove the exact observer registered with
     * observeForever.
     */
    private val studyProgrammesObserver = Observer<List<StudyProgress>> { content ->
        onProgrammesChanged(this, content)
    }

    /**
     * The index starts at 0, so openProgramDetail targets the first programme before any selection
     * is made, and both loads start with fromNetwork false as soon as the model exists.
     */
    init {
        indexItemInRecycler.value = 0
        loadStudyProgrammes(false)
        loadDisclaimer(false)
        // observeForever has no lifecycle owner, so this observer stays registered until onCleared
        // removes it.
        studyProgrammes.observeForever(studyProgrammesObserver)
    }

    override fun onRetry() {
        loadStudyProgrammes(false)
        loadDisclaimer(false)
    }

    /**
     * Unlike onRetry, a refresh raises isRefreshing first and passes fromNetwork true.
     */
    override fun onRefresh() {
        isRefreshing.value = true
        loadStudyProgrammes(true)
        loadDisclaimer(true)
    }

    override fun onCleared() {
        super.onCleared()
        studyProgrammes.removeObserver(studyProgrammesObserver)
    }

    private fun loadDisclaimer(fromNetwork: Boolean) {
        // When the config turns the disclaimer off, nothing is loaded and disclaimer never gets a
        // value, so hasDisclaimer never emits true.
        if (configProvider.shouldDisplayStudyProgressDisclaimer()) {
            isLoading.value = true
            // Detaching the old source first means only the newest repository LiveData feeds
            // disclaimer; otherwise both would keep emitting into it.
            disclaimerSource?.let { disclaimer.removeSource(it) }
            disclaimerSource = repository.getStudyProgressDisclaimer(fromNetwork)
            disclaimer.addSource(disclaimerSource!!) { resource: Resource<Content?> ->
                onDisclaimerLoaded(this, resource)
            }
        }
    }

    /**
     * Loads the studyProgrammes based on the output of onStudyProgrammesLoaded.
     * @param fromNetwork Passed on to the repository when loading the studyProgrammes.
     */
    private fun loadStudyProgrammes(fromNetwork: Boolean) {
        isLoading.value = true
        // This is the same swap as in loadDisclaimer, so repeated refreshes do not stack sources
        // on studyProgrammes.
        studyProgrammesSource?.let { studyProgrammes.removeSource(it) }
        studyProgrammesSource = repository.getStudyProgress(fromNetwork)
        studyProgrammes.addSource(studyProgrammesSource!!) { resource: Resource<List<StudyProgress>?> ->
            onStudyProgrammesLoaded(this, resource)
        }
    }

    fun shouldShowAllResultsButton(): Boolean = configProvider.showAllResultsButton()

    /**
     * True only when the programme has a non-empty averageResult and the config enables the
     * average chart. A null programme gives false.
     */
    fun shouldShowAverageChart(studyProgress: StudyProgress?): Boolean =
            studyProgress?.averageResult.isNullOrEmpty().not() && configProvider.shouldShowAverageResultChart()

    fun shouldShowCenterImage(): Boolean = configProvider.shouldShowCenterImage()

    fun shouldShowProgressPercentageChart(): Boolean = configProvider.shouldShowProgressPercentageChart()

    fun shouldShowStudyProgressChart(): Boolean = configProvider.shouldShowStudyProgressChart()

    fun getLogoDrawable(): Drawable? {
        val drawableIdentifier = ResourcesUtil.getDrawableIdentifier("ic_logo_study_progress")
        // A zero identifier falls back to the menu logo drawable.
        return if (drawableIdentifier == 0) {
            ResourcesUtil.getDrawable(ResourcesUtil.getDrawableIdentifier("ic_logo_menu"))
        } else {
            ResourcesUtil.getDrawable(drawableIdentifier)
        }
    }

    /**
     * Returns -1 from indexOf when the item is not in the list, and 0 while no list has loaded.
     */
    fun indexOfItem(item: StudyProgress): Int =
            if (studyProgrammes.value != null) {
                studyProgrammes.value!!.indexOf(item)
            } else {
                0
            }

    fun getIndexItemInRecycler(): SingleLiveEvent<Int> = indexItemInRecycler

    /**
     * Uses the same lookup as indexOfItem. Posting the position makes the fragment select it in
     * the dropdown and show the dialog.
     */
    fun setSelectedIndex(studyProgress: StudyProgress) {
        val position = if (studyProgrammes.value != null) {
            studyProgrammes.value!!.indexOf(studyProgress)
        } else {
            0
        }
        selectedIndex.value = position
    }

    /**
     * Posting the position makes the fragment scroll the list there and close the dialog. It also
     * becomes the programme that openProgramDetail opens.
     */
    fun setIndexItemInRecycler(studyProgress: StudyProgress) {
        val position = if (studyProgrammes.value != null) {
            studyProgrammes.value!!.indexOf(studyProgress)
        } else {
            0
        }
        indexItemInRecycler.value = position
    }

    /**
     * Each call returns a new mapped LiveData, and null or empty text maps to false.
     */
    fun hasDisclaimer(): LiveData<Boolean> = Transformations.map(disclaimer) { isNonEmpty(it) }

    /**
     * True when either points or minimumPoints is non-empty, even if the other is missing.
     */
    fun hasPointsData(studyProgress: StudyProgress): Boolean =
            studyProgress.points.isNullOrEmpty().not() || studyProgress.minimumPoints.isNullOrEmpty().not()

    /**
     * Example: points 30 and minimumPoints 60 give 30 / 60 * 100 = 50, formatted with the
     * configured decimals plus a percent sign. Either value null, or a minimum of zero, gives a
     * dash.
     */
    fun formatPercentage(progress: StudyProgress): String {
        return if (progress.points != null && progress.minimumPoints != null) {
            val points: Float = progress.points!!.toFloat()
            val minimumPoints: Float = progress.minimumPoints!!.toFloat()
            if (minimumPoints == 0f) {
                // Prevent divide by zero
                return "-"
            }
            return String.format("%s%%", NumberFormatter.formatNumber((points / minimumPoints * 100).toDouble(), configProvider.getPercentageAmountOfDecimals()))
        } else {
            "-"
        }
    }

    /**
     * A null programme or an empty average gives an empty string rather than a dash.
     */
    fun formatAverageResult(studyProgress: StudyProgress?): String? =
            if (studyProgress?.averageResult.isNullOrEmpty()) ""
            else NumberFormatter.formatNumberString(studyProgress?.averageResult, configProvider.getAverageResultMaxAmountOfDecimals())

    /**
     * Example: points 12 and minimumPoints 60 give both values formatted and joined as "points /
     * minimum". A minimum of exactly "0" drops the suffix and shows only the points.
     */
    fun formatPoints(progress: StudyProgress): String {
        val points = NumberFormatter.formatNumberString(progress.points, configProvider.getStudyPointsAmountOfDecimals())
        val minimumPoints = if (progress.minimumPoints != "0") {
            " / ${NumberFormatter.formatNumberString(progress.minimumPoints, configProvider.getStudyPointsAmountOfDecimals())}"
        } else ""
        return "${points}${minimumPoints}"
    }

    /**
     * Pairs the current list with connectivity and maps each pair through resolveDisplayState.
     */
    fun getDisplayState(): LiveData<BaseViewModel.EmptyState> =
            LiveDataCombiner.combine(studyProgrammes, connectivity) { list, isConnected ->
                resolveDisplayState(this, list, isConnected)
            }

    fun hasMultipleProgrammesLiveData(): LiveData<Boolean> = Transformations.map(studyProgrammes) { hasMultipleProgrammes(it) }

    fun getSelectedIndex(): SingleLiveEvent<Int> = selectedIndex

    /**
     * Navigates only when an index is set and is smaller than the list size, passing that
     * programme as the Serializable argument study_program.
     */
    fun openProgramDetail() {
        if (indexItemInRecycler.value != null &&
                studyProgrammes.value != null &&
                studyProgrammes.value!!.size > indexItemInRecycler.value!!) {
            navigate(R.id.action_StudyProgress_to_StudyProgressDetail, false, "study_program", studyProgrammes.value!![indexItemInRecycler.value!!] as Serializable)
        }
    }


}

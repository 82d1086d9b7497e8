/*
 * Loads and exposes the study programs for one StudyProgress. setStudyProgress stores it and
 * starts a load; onLoad and onRefresh repeat the load, and a refresh forces a new fetch. Each
 * load's result feeds studyProgramWrapper through a MediatorLiveData source, and the first
 * successful load selects index 0. courses, programs, placeholder and display state are derived
 * from the wrapper, the selected index and connectivity. The remaining helpers format values for
 * the layout. A forever observer keeps hasData in step with the wrapper until onCleared removes
 * it.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import app.livedata.LiveDataCombiner
import app.resource.ErrorType
import app.resource.Resource
import app.livedata.SingleLiveEvent
import app.util.NumberFormatter
import com.velsazo.mijnstucommapp.models.studyprogress.Course
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgram
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgramWrapper
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgress
import com.velsazo.rocwestbrabant.R

class StudyProgressDetailViewModel : BaseViewModel() {
    /**
     * Each lazy delegate calls its factory object on first access.
     */
    private val studyProgressService by lazy(StudyProgressServiceFactory)

    private val studyProgressConfig by lazy(StudyProgressConfigProviderFactory)

    private val resultsConfig by lazy(ResultsConfigProviderFactory)

    val studyProgramWrapper: MediatorLiveData<StudyProgramWrapper> = MediatorLiveData()

    val selectedIndex: MutableLiveData<Int> = MutableLiveData()

    val studyProgress: MutableLiveData<StudyProgress> = MutableLiveData()

    private val dropdownEvent : SingleLiveEvent<Int> = SingleLiveEvent()

    /**
     * The current load's source is kept so the next load can detach it.
     */
    private var studyProgramSource: LiveData<Resource<StudyProgramWrapper>>? = null

    private val studyProgramObserver: Observer<StudyProgramWrapper> = Observer { content ->
        hasData.value = !content.components.isNullOrEmpty()
    }

    /**
     * observeForever has no lifecycle, so the observer stays attached until onCleared removes it.
     */
    init {
        studyProgramWrapper.observeForever(studyProgramObserver)
    }

    /**
     * Does nothing until setStudyProgress has stored a value, so an onLoad that comes earlier is
     * ignored.
     */
    private fun loadStudyProgress(forceRefresh: Boolean) {
        val sp = studyProgress.value

        if (sp != null) {
            isLoading.value = true
            // Only the latest load feeds the wrapper, so an earlier answer can't overwrite it.
            studyProgramSource?.let { studyProgramWrapper.removeSource(it) }
            studyProgramSource = studyProgressService.getStudyProgram(sp, forceRefresh)
            // Every emission updates isLoading. Only a successful result replaces the wrapper, so
            // a failure keeps the programs that were shown before.
            studyProgramWrapper.addSource(studyProgramSource!!) { result ->
                isLoading.value = result.status == ErrorType.LOADING
                if (result.isSuccess) {
                    studyProgramWrapper.value = result.data
                    // Only the first success sets an index, so a later refresh keeps the user's
                    // choice even if the new list is shorter; courses guards against that case.
                    if (selectedIndex.value == null) {
                        selectedIndex.value = 0
                    }
                }
            }
        }

    }

    override fun onLoad() {
        loadStudyProgress(false)
    }

    override fun onRefresh() {
        isRefreshing.value = true
        loadStudyProgress(true)
    }

    fun setStudyProgress(sp: StudyProgress) {
        studyProgress.value = sp
        loadStudyProgress(false)
    }

    fun selectProgram(program: StudyProgram) {
        studyProgramWrapper.value?.components?.let {
            if (it.isNotEmpty()) {
                // indexOf gives -1 for a program that is not in the list, and courses then yields
                // an empty list.
                selectedIndex.value = it.indexOf(program)
            }
        }
    }

    /**
     * A custom getter builds a new mapped LiveData on each read.
     */
    val hasPrograms : LiveData<Boolean>
        get() = Transformations.map(studyProgramWrapper) {
            !it.components.isNullOrEmpty()
        }

    override fun onCleared() {
        super.onCleared()
        studyProgramWrapper.removeObserver(studyProgramObserver)
    }

    fun formatAmount(amount: String?): String? {
        return NumberFormatter.formatNumberString(amount, studyProgressConfig.getAmountOfDecimals())
    }

    /**
     * Example: with an index of 2 and two components, the bounds check fails and an empty list is
     * returned instead of throwing.
     */
    val courses: LiveData<List<Course>?>
        get() = LiveDataCombiner.combine(
            selectedIndex,
            studyProgramWrapper
        ) { index: Int?, studyProgramWrapper: StudyProgramWrapper? ->
            if (studyProgramWrapper?.components != null
                && index != null
                && studyProgramWrapper.components.size > index && index >= 0
            ) {
                // This throws if the selected program's courses are null.
                studyProgramWrapper.components[index].courses!!
            } else {
                ArrayList()
            }
        }

    val programs: LiveData<List<StudyProgram>>
        get() = Transformations.map(studyProgramWrapper) {
            it?.components
        }

    /**
     * The no-internet text appears only when connectivity is known to be false and there are no
     * courses; a null connectivity counts as connected.
     */
    val placeholder: LiveData<Int>
        get() = LiveDataCombiner.combine(
            courses, connectivity
        ) { courses: List<Course>?, isConnected: Boolean? ->
            if (isConnected != null && !isConnected && (courses == null || courses.isEmpty())) {
                R.string.study_progress_detail_placeholder_no_internet
            } else {
                R.string.study_progress_detail_placeholder_no_results
            }
        }

    fun formatResult(grade: String?): String? {
        // An empty grade is returned unchanged, but a null grade is still passed to the formatter.
        if (grade != null && grade == "") {
            return grade
        }
        return NumberFormatter.formatNumberString(
            grade,
            resultsConfig.numberOfDecimalsInResults
        )
    }

    /**
     * True only for exactly "percentage"; the null and empty checks give the same result as the
     * equality test alone.
     */
    fun isPercentage(type: String?): Boolean =
        type != null && type.isNotEmpty() && type == "percentage"

    fun getMarkColor(grade: String?): Int {
        return resultsConfig.getMarkColor(grade!!)
    }

    /**
     * Example: "0.456" becomes 45.6, and toInt truncates it to 45.
     */
    fun getProgressPercentage(completed: String?): Int {
        return (NumberFormatter.parseDouble(completed!!) * 100).toInt()
    }

    fun getDropdownEvent(): SingleLiveEvent<Int> {
        return dropdownEvent
    }

    /**
     * Does nothing before the first successful load sets an index.
     */
    fun requestDropdown() {
        if (this.selectedIndex.value != null) {
            dropdownEvent.value = selectedIndex.value
        }
    }

    fun runIfPresent(runnable: Runnable?) {
        runnable?.run()
    }

    /**
     * NO_INTERNET when offline with no components, NO_DATA when online with no components, and
     * DONT_SHOW otherwise. The offline check comes from isOffline().
     */
    fun getDisplayState(): LiveData<BaseViewModel.EmptyState> = LiveDataCombiner.combine(
            studyProgramWrapper,
            connectivity
    ) { studyProgramWrapper, isConnected ->
        val isStudyProgramNull = studyProgramWrapper?.components.isNullOrEmpty()
        when {
            isOffline() && isStudyProgramNull -> BaseViewModel.EmptyState.NO_INTERNET
            else -> when {
                isStudyProgramNull -> BaseViewModel.EmptyState.NO_DATA
                else -> BaseViewModel.EmptyState.DONT_SHOW
            }
        }
    }
}

/*
 * Keeps loaded results in a map keyed by result type, picks the list for the selected tab, filters
 * it with the current search predicate and groups it by month for the list screen. Setup runs in a
 * fixed order: the tab position is set to 0, an accept-all filter is installed, the map is seeded
 * with one empty list per configured type (or one fallback key when none are configured), and then
 * the repository is asked for the selected type. Each repository LiveData becomes a source of
 * resultsByType, and successful loads are written back under their type key. The tab, grouped,
 * empty-state and message LiveData are all derived from that map together with the tab position,
 * filter, search text and connectivity.
 */
package com.velsazo.mijnstucommapp.controller.screens.results.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations.map

import app.base.BaseViewModel
import base.ScreenCallbacks
import app.repository.ResultRepository
import app.util.DateTimeStringUtils
import app.util.DateTimeUtils

import com.velsazo.mijnstucommapp.config.ConfigProviderResults
import com.velsazo.mijnstucommapp.models.results.Result
import com.velsazo.rocwestbrabant.R

import common.Defaults

import filter.Filter

import app.livedata.LiveDataCombiner

import grouping.GroupKey
import grouping.Grouping

import formatting.ResultsFormatter

import org.joda.time.DateTime

import app.resource.ErrorType
import app.resource.Resource

class ResultsOverviewViewModel : BaseViewModel(), ScreenCallbacks, ResultsFormatter {
    private val config: ConfigProviderResults
    private val resultsRepository: ResultRepository?

    private var tabNames = listOf<String>()
    /**
     * Result types to show in separate tabs.
     */
    private var _resultTypes: List<String> = listOf()

    /**
     * Mutated in place and then reassigned to itself, because only a new value assignment notifies
     * the combiners that depend on it.
     */
    private val resultsByType = MediatorLiveData<HashMap<String, List<Result>>>()

    /**
     * Filter applied to the [tabResults] in [groupResultsByDate].
     */
    private val resultFilter: MutableLiveData<Filter<Result>> = MediatorLiveData()

    /**
     * Index into _resultTypes. Several readers force-unwrap it, so it must be set before any tab
     * lookup, which initTabs does first.
     */
    private val selectedTabPosition = MutableLiveData<Int>()

    private val searchString = MutableLiveData<String>()

    /**
     * Keeps hasData in step with the selected tab's unfiltered results.
     */
    private val contentObserver = Observer<List<Result>> { content -> updateHasContent(content) }

    fun getResultsByType() = resultsByType
    fun getResultTypes(): List<String> = _resultTypes
    fun getConfig() = config

    /**
     * Results of the currently selected tab.
     */
    val tabResults: LiveData<List<Result>> =
        LiveDataCombiner.combine(resultsByType, selectedTabPosition) { allResults, pos ->
            if (_resultTypes.isNotEmpty()) {
                // With types [A, B] and position 1, this yields the list stored under B, or an
                // empty list if that key is absent.
                allResults!![_resultTypes[pos!!]].orEmpty()
            } else if (allResults != null) {
                allResults[""].orEmpty()
            } else {
                ArrayList()
            }
        }

    /**
     * The [tabResults] filtered by [resultFilter] and grouped by date.
     */
    val groupedResults: LiveData<Map<DateTime, List<Result>>>
        get() = LiveDataCombiner.combine(tabResults, resultFilter) { results, filter ->
            groupResultsByDate(results, filter)
        }

    /**
     * The getter builds a new combined LiveData on every access, so an observer should read it
     * once and keep the reference.
     */
    val isResultListEmpty: LiveData<Boolean>
        get() = map(groupedResults) { items -> items == null || items.isEmpty() }

    /**
     * Result filter for search results. Doesn't group result by date!
     */
    private fun matchesSearch(searchString: CharSequence, result: Result): Boolean {
        // Missing names become empty strings, and a missing mark is handled by containsIgnoreCase
        // returning false.
        val longName = Defaults.orDefault(result.longName, "")
        val shortName = Defaults.orDefault(result.shortName, "")
        val type = Defaults.orDefault(result.type, "")
        val mark = result.mark

        // A result matches if the text occurs in any of the four fields, ignoring case. For
        // example, "AT" matches a short name "Math".
        return containsIgnoreCase(longName, searchString)
                || containsIgnoreCase(shortName, searchString)
                || containsIgnoreCase(mark, searchString)
                || containsIgnoreCase(type, searchString)
    }

    /**
     * The config and repository must be assigned before initTabs, which reads the config and calls
     * loadResults. tabResults is already initialized here because it is declared above this block.
     */
    init {
        config = ConfigProviderResults()
        resultsRepository = ResultRepository()
        initTabs(config)
        tabResults.observeForever(contentObserver)
    }

    fun getTabNames(): List<String> {
        return tabNames
    }

    val hasSearchText: LiveData<Boolean>
        get() = map(searchString) { searchString -> hasText(searchString) }

    fun formatDate(date: DateTime) = DateTimeStringUtils.getMonthAndYear(date)

    val emptyState: LiveData<BaseViewModel.EmptyState>
        get() = LiveDataCombiner.combine(groupedResults, connectivity) { groupedResults, isConnected ->
            when {
                // A null connectivity value counts as offline here, but it does not count as
                // offline in emptyMessage, which tests for false.
                isConnected != true && groupedResults.isNullOrEmpty() -> BaseViewModel.EmptyState.NO_INTERNET
                groupedResults.isNullOrEmpty() -> BaseViewModel.EmptyState.NO_DATA
                else -> BaseViewModel.EmptyState.DONT_SHOW
            }
        }

    /**
     * This is based on the unfiltered tabResults, so a search that filters out every result still
     * falls through to the later branches.
     */
    val emptyMessage: LiveData<Int>
        get() = LiveDataCombiner.combine(tabResults, hasSearchText, connectivity) { tabResults, hasSearchText, isConnected ->
            when {
                isConnected == false && tabResults.isNullOrEmpty() -> R.string.fragment_results_no_internet
                tabResults.isNullOrEmpty() -> if (hasSearchText == true) {
                    R.string.placeholder_result_no_results_found_for_search
                } else {
                    R.string.placeholder_results_no_latest_results_found
                }
                hasSearchText == true -> R.string.placeholder_result_no_results_found_for_search
                else -> R.string.placeholder_results_no_upcoming_results_found
            }
        }

    private fun initTabs(resultsWrapper: ConfigProviderResults) {
        tabNames = resultsWrapper.tabNames
        // Must precede getSelectedTabType below, which force-unwraps this value.
        selectedTabPosition.value = 0

        // Accept all results by default.
        resultFilter.value = Filter { acceptAllPlaceholder() }

        loadResultTypes()

        loadResults(getSelectedTabType(), isForce = false)
    }

    /**
     * Sources are never removed from the mediator, so every request made so far can keep writing
     * into the map under its own tabType.
     */
    fun loadResults(tabType: String, isForce: Boolean) {
        resultsRepository?.apply {
            isLoading.value = true
            resultsByType.addSource(getResults(tabType, isForce)) { result ->
                onResultsLoaded(tabType, result)
            }
        }
    }

    /**
     * Returns the fallback key when no types are configured, matching how loadResultTypes seeds
     * the map.
     */
    fun getSelectedTabType(): String {
        return if (_resultTypes.isNotEmpty()) {
            _resultTypes[selectedTabPosition.value!!]
        } else {
            ""
        }
    }

    fun getSelectedTabPosition(): MutableLiveData<Int> {
        return selectedTabPosition
    }

    private fun onResultsLoaded(tabType: String, result: Resource<List<Result>>) {
        // The loading flag stays true only while the status is LOADING. Failed results leave the
        // map unchanged.
        isLoading.value = result.status === ErrorType.LOADING
        if (result.isSuccess) {
            if (resultsByType.value == null) {
                resultsByType.value = HashMap()
            }
            val map = resultsByType.value
            map?.put(tabType, result.data!!)
            this.resultsByType.value = map
        }
    }

    /**
     * Emits true when the selected tab's list is non-empty. It emits false when that list is empty
     * or missing, or when the map is unset.
     */
    val isTabEmpty: LiveData<Boolean>
        get() = LiveDataCombiner.combine(selectedTabPosition, resultsByType) { index, resultsByTabType ->
            if (_resultTypes.isNotEmpty() && resultsByTabType != null) {
                return@combine !resultsByTabType[_resultTypes[index!!]].isNullOrEmpty()
            }

            return@combine if (resultsByTabType != null) {
                !resultsByTabType[""].isNullOrEmpty()
            } else {
                false
            }
        }

    /**
     * With a single type or none, this reports whether that one list has results. With two or more
     * types it is always true, even if every list is empty.
     */
    fun getHasVisibleResults(): LiveData<Boolean> {
        return map(resultsByType) { resultTypeMap ->
            if (resultTypeMap == null) {
                return@map false
            }
            if (_resultTypes.isEmpty()) {
                return@map !resultTypeMap[""].isNullOrEmpty()
            } else if (_resultTypes.size == 1) {
                return@map !resultTypeMap[_resultTypes[0]].isNullOrEmpty()
            }
            return@map true
        }
    }

    fun shouldShowMonthHeaders() = config.shouldShowMonthHeaders()

    private fun updateHasContent(content: List<Result>) {
        hasData.value = !content.isEmpty()
    }

    /**
     * Drops results the filter rejects, then buckets the rest by the month each result parses to.
     */
    private fun groupResultsByDate(results: List<Result>?, filter: Filter<Result>?): Map<DateTime, List<Result>> {
        return Grouping.from(results)
            .filter(filter)
            .groupBy(GroupKey.of(::parseResultDate))
    }

    /**
     * The mutation date takes precedence over the test date. A result with neither date is filed
     * under the current time.
     */
    private fun parseResultDate(result: Result): DateTime {
        return when {
            !result.mutationDate.isNullOrEmpty() -> DateTimeUtils.parseMonth(result.mutationDate)!!
            !result.testDate.isNullOrEmpty() -> DateTimeUtils.parseMonth(result.testDate)!!
            else -> DateTimeUtils.now()
        }
    }

    private fun acceptAllPlaceholder() = true

    private fun hasText(text: String?): Boolean {
        return text?.isNotEmpty() ?: false
    }

    companion object SearchMatcher {
        private fun containsIgnoreCase(str: String?, subString: CharSequence?): Boolean {
            if (str == null || subString == null)
                return false
            return str.contains(subString, true)
        }
    }

    /**
     * Types are reloaded only if they are still empty, because loadResultTypes clears the map and
     * would discard results already loaded.
     */
    override fun onResume() {
        if (_resultTypes.isEmpty()) {
            loadResultTypes()
        }
        loadResults(getSelectedTabType(), isForce = false)
    }

    fun openResultDetail(result: Result) {
        hideKeyboardEvent.call()
        navigate(R.id.action_Results_to_ResultDetail, false, "result", result)
    }

    /**
     * An empty text matches every result, since the name fields default to empty strings and every
     * string contains the empty sequence.
     */
    fun search(text: CharSequence) {
        searchString.value = text.toString()
        resultFilter.value = Filter { result ->
            matchesSearch(text, result)
        }
    }

    override fun onTabSelected(position: Int) {
        hideKeyboardEvent.call()
        // Setting the position re-emits tabResults before the load for that type starts.
        selectedTabPosition.value = position
        if (_resultTypes.isNotEmpty()) {
            loadResults(_resultTypes[position], isForce = false)
        } else {
            logger.logError("${tag}_onTabClicked() - resultTypes == null or empty", IndexOutOfBoundsException())
        }
    }

    override fun onRefresh() {
        isRefreshing.value = true
        // Forced reload of only the selected type, bypassing whatever the repository would
        // otherwise reuse.
        loadResults(getSelectedTabType(), true)
    }

    override fun onCleared() {
        super.onCleared()
        // The observer added with observeForever in init is not tied to a lifecycle, so it has to
        // be removed explicitly here.
        tabResults.removeObserver(contentObserver)
    }

    /**
     * A synchronous version of getHasVisibleResults that reads the map's current value.
     */
    fun hasResultsToShow(): Boolean {
        if (resultsByType.value == null) {
            return false
        }
        if (_resultTypes.isEmpty()) {
            return !resultsByType.value!![""].isNullOrEmpty()
        } else if (_resultTypes.size == 1) {
            return !resultsByType.value!![_resultTypes[0]].isNullOrEmpty()
        }
        return true
    }

    /**
     * Reseeds the map with empty lists for the configured types, which drops every list loaded
     * before. Reassigning the map then notifies all observers.
     */
    private fun loadResultTypes() {
        _resultTypes = config.resultTypes
        val map = resultsByType.value ?: hashMapOf()
        map.clear()
        if (_resultTypes.isEmpty()) {
            map[""] = mutableListOf()
        } else {
            for (type in _resultTypes) {
                map[type] = mutableListOf()
            }
        }
        resultsByType.value = map
    }
}

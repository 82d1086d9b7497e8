/*
 * Loads timetable events, enrollment progress, news, results and timetable subscriptions from
 * repositories into MediatorLiveData fields, and derives per-box empty flags, placeholder strings
 * and "has multiple" flags from them for the dashboard. Each load adds a repository LiveData as a
 * source, whose callback writes the list into the matching mediator only when the Resource
 * succeeded. The init block starts a non-forced load and keeps the four content mediators observed
 * forever, and onCleared removes those observers. isLoading is shared: both the subscription and
 * the timetable callbacks overwrite it from their own resource status. The rest handles
 * navigation, refresh events and a stored flag.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import androidx.lifecycle.Observer
import app.dashboard.EnrollmentProgressCallback
import app.livedata.LiveDataCombiner
import app.repository.DashboardRepository
import app.repository.TimetableSettingsRepository
import app.resource.ErrorType
import app.resource.Resource
import app.livedata.SingleLiveEvent
import results.ResultsActions
import app.timetable.TimetableEventActions
import app.util.CommonIntentsUtils
import com.velsazo.mijnstucommapp.config.ConfigProviderAppVersion
import com.velsazo.mijnstucommapp.config.ConfigProviderCheckIn
import com.velsazo.mijnstucommapp.config.ConfigProviderDashboard
import com.velsazo.mijnstucommapp.config.ConfigProviderNews
import com.velsazo.mijnstucommapp.config.ConfigProviderResults
import com.velsazo.mijnstucommapp.config.ConfigProviderTimetable
import com.velsazo.mijnstucommapp.models.news.News
import com.velsazo.mijnstucommapp.models.registration.EnrollmentProgress
import com.velsazo.mijnstucommapp.models.results.Result
import com.velsazo.mijnstucommapp.models.timetable.Subscription
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent
import com.velsazo.rocwestbrabant.R
import news.NewsActions

class DashboardViewModel : BaseViewModel(), ResultsActions, TimetableEventActions, NewsActions,
        EnrollmentProgressCallback {
    //News, Results... and Timetable events
    val timetableEvents: MediatorLiveData<List<TimetableEvent>> = MediatorLiveData()
    /**
     * Private and read only through timetablePlaceholder. It gets no keepActive observer, so its
     * source delivers only while something observes a LiveData built on it.
     */
    private val subscriptions: MediatorLiveData<List<Subscription>> = MediatorLiveData()
    val news: MediatorLiveData<List<News>> = MediatorLiveData()
    val results: MediatorLiveData<List<Result>> = MediatorLiveData()
    val enrollmentProgress: MediatorLiveData<List<EnrollmentProgress>> = MediatorLiveData()
    /**
     * Filled from the dashboard config in init and again in refreshAll.
     */
    @JvmField
    val dashboardBoxes: MutableLiveData<List<DashboardBoxType>> = MutableLiveData()

    /**
     * Written by setFlag and emitted only when publishFlag is called.
     */
    private var flag: Boolean = false
    val refreshTrigger = SingleLiveEvent<Any>()
    val flagState = SingleLiveEvent<Boolean>()

    // Repositories
    private val repository: DashboardRepository = DashboardRepository.getInstance()
    private val timetableSettingsRepository = TimetableSettingsRepository()
    // Configs
    private val timetableConfig = ConfigProviderTimetable()
    val resultsConfig = ConfigProviderResults()
    val newsConfig = ConfigProviderNews()
    private val dashboardConfig = ConfigProviderDashboard()
    private val checkInConfig = ConfigProviderCheckIn()
    private val appVersionConfig = ConfigProviderAppVersion()
    /**
     * Empty observer: a MediatorLiveData listens to its sources only while it has an active
     * observer, so observing forever keeps repository updates flowing with no UI attached.
     */
    private val keepActive = Observer<Any?> { }

    val updateText: String
        get() = appVersionConfig.updateText()

    init {
        // Reads the visible boxes before any loading starts, so the list is set by the time a view
        // first observes it.
        dashboardBoxes.value = ConfigProviderDashboard().getVisibleDashboardInfoBoxes()

        //Observe for changes; empty observers keep the mediators' sources active
        news.observeForever(keepActive)
        results.observeForever(keepActive)
        timetableEvents.observeForever(keepActive)

        enrollmentProgress.observeForever(keepActive)

        // Non-forced here; only onRefresh passes true.
        reloadAll(false)
        loadSubscriptions()
    }

    override fun shouldShowOverviewImages(config: ConfigProviderNews) = config.shouldShowNewsOverviewImages()

    /**
     * Returns false for the box the config reports as the first content card.
     */
    fun isBoxVisible(box: DashboardBoxType): Boolean = !dashboardConfig.isFirstContentCard(box)

    fun isCheckInEnabled() = checkInConfig.isEnabled

    /**
     * Both halves reduce to the same test, so the result is true exactly when the list is null or
     * empty, whatever the offline state; loading is not read. The three methods below follow the
     * same pattern.
     */
    private fun shouldShowTimetableEmpty(events: List<TimetableEvent>?, loading: Boolean?) =
            (!isOffline() && events.isNullOrEmpty()) ||
                    (isOffline() && events.isNullOrEmpty())

    private fun shouldShowNewsEmpty(events: List<News>?, loading: Boolean?) =
            (!isOffline() && events.isNullOrEmpty()) ||
                    (isOffline() && events.isNullOrEmpty())

    private fun shouldShowResultsEmpty(events: List<Result>?, loading: Boolean?) =
            (!isOffline() && events.isNullOrEmpty()) ||
                    (isOffline() && events.isNullOrEmpty())

    private fun shouldShowEnrollmentEmpty(events: List<EnrollmentProgress>?, loading: Boolean?) =
            (!isOffline() && events.isNullOrEmpty()) ||
                    (isOffline() && events.isNullOrEmpty())

    /**
     * The checks run in order, so for a null or empty list the no-internet string wins whenever
     * offline. The no-subscriptions string is reached only when online and the timetable module
     * is configured.
     */
    private fun resolveTimetablePlaceholder(subscriptionList: List<Subscription>?, loading: Boolean?): Int {
        if (isOffline() && subscriptionList.isNullOrEmpty()) {
            return R.string.dashboard_timetable_placeholder_no_internet
        } else if (subscriptionList.isNullOrEmpty() && timetableConfig.hasModuleTimetableSubscription()) {
            return R.string.dashboard_timetable_placeholder_no_subscriptions
        } else {
            // Reached when the list has items, or when it is empty while online and no
            // subscription module is configured.
            return R.string.placeholder_no_timetable_found
        }
    }

    /**
     * The no-internet string needs both offline and an empty list; offline with items, or online,
     * gives the no-data string.
     */
    private fun resolveNewsPlaceholder(events: List<News>?, loading: Boolean?) = if (isOffline() && events.isNullOrEmpty()) {
        R.string.dashboard_news_placeholder_no_internet
    } else {
        R.string.dashboard_news_placeholder_no_data
    }

    private fun resolveEnrollmentPlaceholder(events: List<EnrollmentProgress>?, loading: Boolean?) =
            if (isOffline() && events.isNullOrEmpty()) {
                R.string.dashboard_enrollment_progress_placeholder_no_internet
            } else {
                R.string.dashboard_enrollment_progress_placeholder_no_data
            }

    private fun resolveResultsPlaceholder(events: List<Result>?, loading: Boolean?) = if (isOffline() && events.isNullOrEmpty()) {
        R.string.dashboard_results_placeholder_no_internet
    } else {
        R.string.dashboard_results_placeholder_no_data
    }

    private fun onSubscriptionsLoaded(res: Resource<List<Subscription>>) {
        // LOADING sets isLoading true and any other status sets it false, overwriting whatever
        // postTimetable set last.
        isLoading.value = res.status == ErrorType.LOADING
        if (res.isSuccess) {
            val subs = res.data as ArrayList<Subscription>? //Cast is only needed for compiler as it is already an ArrayList
            val newTimetableSubscriptionsHashCode = subs?.hashCode() ?: 0 //0 if no subscriptions were returned
            // The repository compares the new hash with the one it stored and resets subscriptions
            // on a change; saving the new hash means an equal list next time causes no reset. A
            // null list hashes to 0.
            if (timetableSettingsRepository.hasSubscriptionsHashcodeChanged(newTimetableSubscriptionsHashCode)) {
                timetableSettingsRepository.resetSubscriptions()
                timetableSettingsRepository.saveTimetableSubscriptionsHashcode(newTimetableSubscriptionsHashCode)
            }
            // Only on success; a failed resource leaves the previous subscriptions in place.
            subscriptions.value = subs
        }
    }

    // @see LiveDataCombiner.combine
    fun enrollmentEmptyState(): LiveData<Boolean> = LiveDataCombiner.combine(enrollmentProgress, isLoading, { events, loading -> shouldShowEnrollmentEmpty(events, loading)})
    fun newsEmptyState(): LiveData<Boolean> = LiveDataCombiner.combine(news, isLoading, { events, loading -> shouldShowNewsEmpty(events, loading)})
    fun resultsEmptyState(): LiveData<Boolean> = LiveDataCombiner.combine(results, isLoading, { events, loading -> shouldShowResultsEmpty(events, loading)})
    fun timetableEmptyState(): LiveData<Boolean> = LiveDataCombiner.combine(timetableEvents, isLoading, { events, loading -> shouldShowTimetableEmpty(events, loading)})

    fun enrollmentPlaceholder(): LiveData<Int> = LiveDataCombiner.combine(enrollmentProgress, isLoading, { events, loading -> resolveEnrollmentPlaceholder(events, loading) })
    fun newsPlaceholder(): LiveData<Int> = LiveDataCombiner.combine(news, isLoading, { events, loading -> resolveNewsPlaceholder(events, loading) })
    fun resultsPlaceholder(): LiveData<Int> = LiveDataCombiner.combine(results, isLoading, { events, loading -> resolveResultsPlaceholder(events, loading) })
    fun timetablePlaceholder(): LiveData<Int> = LiveDataCombiner.combine(subscriptions, isLoading, { events, loading -> resolveTimetablePlaceholder(events, loading) })

    /**
     * News counts as multiple from two items on.
     */
    private fun hasMultipleNewsItems(newsList: List<News>) = newsList.size > 1
    /**
     * Enrollments need at least three: a list of two gives false.
     */
    private fun hasMultipleEnrollments(enrollmentList: List<EnrollmentProgress>) = enrollmentList.size > 2

    /**
     * Transformations.map builds a new LiveData on each call, so a caller that calls this again
     * gets a separate stream.
     */
    fun hasMultipleNewsLiveData(): LiveData<Boolean> = Transformations.map(news) { newsItems -> hasMultipleNewsItems(newsItems) }
    fun hasMultipleEnrollmentsLiveData(): LiveData<Boolean> = Transformations.map(enrollmentProgress) { enrollmentList -> hasMultipleEnrollments(enrollmentList) }

    private fun loadEnrollmentProgress(forced: Boolean) {
        enrollmentProgress.addSource(repository.getEnrollmentProgress(forced), ::postEnrollmentProgress)
    }

    private fun loadNews(forced: Boolean) {
        news.addSource(repository.getNews(forced), ::postNews)
    }

    private fun loadResults(forced: Boolean) {
        results.addSource(repository.getResults(forced), ::postResults)
    }

    private fun loadTimetable(forced: Boolean) {
        // postTimetable also drives isLoading from this source's status.
        timetableEvents.addSource(repository.getTimetable(2, forced), ::postTimetable)
    }

    private fun loadSubscriptions() {
        // Set before the source delivers; onSubscriptionsLoaded then sets it from the resource
        // status.
        isLoading.value = true
        subscriptions.addSource(timetableSettingsRepository.timetableSubscriptions, ::onSubscriptionsLoaded)
    }

    /**
     * forced is passed to every repository call, so all four lists use the same reload mode.
     */
    private fun reloadAll(forced: Boolean) {
        loadTimetable(forced)
        loadEnrollmentProgress(forced)
        loadNews(forced)
        loadResults(forced)
    }

    //Gateways
    fun navigateToQrCodeScanner() {
        navigate(R.id.action_Dashboard_to_QRCodeScanner, false)
    }

    /**
     * Reloads without forcing and, unlike refreshAll, also reloads subscriptions.
     */
    override fun onReload() {
        reloadAll(false)
        loadSubscriptions()
    }

    fun refreshAll() {
        // Closes the update card first, then re-reads which boxes are visible so the box list
        // matches the config before the data reloads.
        repository.closeAppUpdateCard()
        dashboardBoxes.value = dashboardConfig.getVisibleDashboardInfoBoxes()
        reloadAll(false)
    }

    //TimetableClick
    override fun onEventClick(event: TimetableEvent?) = navigate(R.id.action_Dashboard_to_TimetableEventDetail, false, "event", event)

    override fun onRefresh() {
        // Only set to true here; nothing in this class sets it back.
        isRefreshing.value = true
        reloadAll(true)
        loadSubscriptions()
    }

    fun openHelp() {
        CommonIntentsUtils.openHomePage()
    }

    private fun postEnrollmentProgress(res: Resource<List<EnrollmentProgress>>) {
        // LOADING or error resources are ignored, so the box keeps its last good list. postNews
        // and postResults behave the same.
        if (res.isSuccess) {
            enrollmentProgress.value = res.data
        }
    }

    /**
     * The boolean extra tells the target screen it was opened from the dashboard; the other list
     * navigations pass the same key.
     */
    fun navigateToEnrollmentProgress() = navigate(R.id.action_Dashboard_to_Enrollment_progress, false, "keyNavigatedFromDashboard", true)
    override fun navigateToEnrollmentProgressDetail(enrollmentProgress: EnrollmentProgress) = navigate(R.id.action_Dashboard_to_Enrollment_progress_Detail, false, "enrollment_progress", enrollmentProgress)

    private fun postNews(res: Resource<List<News>>) {
        if (res.isSuccess) {
            news.value = res.data
        }
    }

    fun navigateToNews() = navigate(R.id.action_Dashboard_to_News, false, "keyNavigatedFromDashboard", true)
    override fun navigateToNewsDetail(news: News) = navigate(R.id.action_Dashboard_to_NewsDetail, false, "news", news)

    private fun postResults(res: Resource<List<Result>>) {
        if (res.isSuccess) {
            results.value = res.data
        }
    }

    fun navigateToResults() = navigate(R.id.action_Dashboard_to_Results, false, "keyNavigatedFromDashboard", true)
    override fun navigateToResultDetail(result: Result) = navigate(R.id.action_Dashboard_to_ResultDetail, false, "result", result)

    private fun postTimetable(res: Resource<List<TimetableEvent>>) {
        // Unlike the other post methods, this one also updates isLoading, so timetable loading
        // shows on the shared flag.
        isLoading.value = res.status == ErrorType.LOADING
        if (res.isSuccess) {
            timetableEvents.value = res.data
        }
    }

    /**
     * Removes the forever observers added in init; without this the mediators would keep observing
     * their repository sources after the ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        news.removeObserver(keepActive)
        results.removeObserver(keepActive)
        timetableEvents.removeObserver(keepActive)
        enrollmentProgress.removeObserver(keepActive)
    }

    fun navigateToTimetable() = navigate(R.id.action_Dashboard_to_TimetableNew, false, "keyNavigatedFromDashboard", true)

    fun triggerRefresh(){
        // SingleLiveEvent delivers each call once rather than replaying it to new observers.
        refreshTrigger.call()
    }

    fun publishFlag(){
        // Emits the value stored by the last setFlag, or false if setFlag was never called.
        flagState.value = flag
    }

    fun setFlag(flag: Boolean){
        // Stores the new value but emits false; observers see the stored value only after
        // publishFlag.
        this.flag = flag
        flagState.value = false
    }

    /**
     * Kept in the ViewModel, so it outlives view recreation on configuration changes.
     */
    var currentPosition: Int = 0

}

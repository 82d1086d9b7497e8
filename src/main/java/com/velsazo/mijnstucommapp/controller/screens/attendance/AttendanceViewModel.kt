/*
 * Loads a student's attendance and an optional disclaimer from AttendanceRepository and turns them
 * into LiveData values for the attendance screen. The constructor and both refresh paths call
 * loadAttendance and loadDisclaimer, which attach repository LiveData to the two MediatorLiveData
 * fields. Each successful attendance result fills the hours strings and the five percentages
 * before it publishes the course list. The remaining public methods derive visibility flags,
 * labels, summaries and the empty state from these fields. The shared isLoading flag is set by
 * both loaders, so the last emission from either one decides its value.
 */
package com.velsazo.mijnstucommapp.controller.screens.attendance

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

import app.repository.AttendanceRepository

import app.base.BaseViewModel

import app.util.DateTimeStringUtils
import app.util.DateTimeUtils
import app.util.NumberFormatter
import app.util.ResourcesUtil

import com.velsazo.mijnstucommapp.config.ConfigProviderAttendance
import com.velsazo.mijnstucommapp.models.attendance.Attendance
import com.velsazo.mijnstucommapp.models.attendance.AttendanceInfo
import com.velsazo.rocwestbrabant.R

import app.livedata.LiveDataUtils

import org.joda.time.DateTime

import app.resource.ErrorType

class AttendanceViewModel : BaseViewModel() {

    /**
     * Holds the disclaimer description, or null when the repository returned none; it is only set
     * when the config enables disclaimers.
     */
    val attendanceDisclaimer = MediatorLiveData<String>()
    /**
     * Null means no course list was delivered, while an empty list means loading failed.
     * getEmptyState treats these two cases differently.
     */
    val attendanceCourses = MediatorLiveData<List<AttendanceInfo>>()
    val attendedHours = MutableLiveData<String>()
    val providedHours = MutableLiveData<String>()
    /**
     * The five percentages are each a relative stat scaled against relativeStats.total by
     * percentageOf.
     */
    val attendedPercentage = MutableLiveData<Double>()
    val authorizedPercentage = MutableLiveData<Double>()
    val unauthorizedPercentage = MutableLiveData<Double>()
    val unknownPercentage = MutableLiveData<Double>()
    val minimumPercentage = MutableLiveData<Double>()

    private val attendanceRepository: AttendanceRepository by lazy { AttendanceRepository() }
    private val configProvider: ConfigProviderAttendance by lazy { ConfigProviderAttendance() }

    /**
     * hasData is true only for a non-null, non-empty list, so both a failed load (empty list) and
     * missing courses (null) clear it.
     */
    private val coursesObserver = Observer<List<AttendanceInfo>?> { courses ->
        hasData.value = courses != null && courses.isNotEmpty()
    }

    init {
        loadAttendance(false)
        loadDisclaimer(false)
        // Observe courses changes to update hasData
        attendanceCourses.observeForever(coursesObserver)
    }

    companion object {
        /**
         * Gives the share of value in total on a 0–100 scale, for example total 40.0 and value
         * 30.0 give 75.0. Double division means a zero total yields Infinity, or NaN when value is
         * also zero, and never throws.
         */
        private fun percentageOf(total: Double, value: Double): Double {
            return value*100 / total
        }

        /**
         * Lowercases the first letter only when DateTimeUtils.isTodayTomorrowOrYesterday accepts
         * time and text is non-empty. If lowercaseFirst returns null, the text is returned
         * unchanged.
         */
        private fun localizeText(text: String, time: DateTime?): String {
            return if (DateTimeUtils.isTodayTomorrowOrYesterday(time) && text.isNotEmpty()) {
                DateTimeStringUtils.lowercaseFirst(text) ?: text
            } else text
        }
    }

    private fun loadAttendance(forceRefresh: Boolean) {
        // Set before the source is attached; each emission then replaces it with whether that
        // emission's status is LOADING.
        isLoading.value = true

        attendanceCourses.addSource(attendanceRepository.getAttendance(forceRefresh)) {
            isLoading.value = it.status == ErrorType.LOADING

            if (it.isSuccess) {
                try {
                    // The !! throws when a success carries no data, and the catch below handles
                    // that case. The hours and percentages are set before the course list, so
                    // observers of the list see the matching stats.
                    setAttendedHoursValues(it.data!!)
                    setAttendancePercentageValues(it.data)
                    attendanceCourses.value = it.data?.courses
                } catch (e: NullPointerException) {
                    // An empty list, not null, marks the failure. hasData becomes false, and
                    // getEmptyState returns DONT_SHOW instead of NO_DATA.
                    attendanceCourses.value = ArrayList(0)
                    val message = this.tag + "_getAttendance: issue setting result data on UI. Inspection required. Exception: " + e
                    logger.logError(message, Throwable(e))
                    errorMessage.value = R.string.attendance_error_setting_data_on_ui
                }
            }
        }
    }

    /**
     * The label is empty when there is no description. Type 2 gives the unauthorized text, and any
     * other type or a null type gives the authorized text.
     */
    private fun getAbsenceTypeLabel(info: AttendanceInfo): String {
        return if (info.description?.isNotEmpty() == true) {
            if (info.type != null && info.type == 2) {
                ResourcesUtil.getString(R.string.attendance_unauthorized)
            } else ResourcesUtil.getString(R.string.attendance_authorized)
        } else ""
    }

    private fun loadDisclaimer(forceRefresh: Boolean) {
        // When the config disables the disclaimer, nothing is loaded and attendanceDisclaimer
        // keeps its previous value.
        if (configProvider.shouldShowAttendanceDisclaimer()) {
            isLoading.value = true

            attendanceDisclaimer.addSource(attendanceRepository.getDisclaimer(forceRefresh)) { disclaimer ->
                isLoading.value = disclaimer.status == ErrorType.LOADING

                if (disclaimer.isSuccess) {
                    attendanceDisclaimer.value = disclaimer.data?.description
                }
            }
        }
    }

    private fun setAttendancePercentageValues(attendance: Attendance?) {

        val stats = attendance?.relativeStats

        // Missing relative stats only log an error. The previous percentage values stay in place.
        if (stats == null) {
            val message = this.tag + "_setAttendancePercentageValues() - stats == null"
            logger.logError(message, NullPointerException())
            return
        }

        val total = stats.total

        unknownPercentage.value = percentageOf(total, stats.unknownValue)
        minimumPercentage.value = percentageOf(total, stats.min)
        attendedPercentage.value = percentageOf(total, stats.current)
        authorizedPercentage.value = percentageOf(total, stats.authorized)
        unauthorizedPercentage.value = percentageOf(total, stats.unauthorized)
    }

    fun getAttendancePercentageText(text: String): LiveData<String> =
            Transformations.map(attendedPercentage) {
                "${NumberFormatter.formatNumber(it, 1)} % $text"
            }

    /**
     * unknownPercentage is read, not combined, so a change to it alone does not emit a new
     * summary; it is set before the combined values, so each summary holds the current one.
     */
    fun getAttendanceSummary(): LiveData<String> =
            LiveDataUtils.combine(attendedPercentage, authorizedPercentage, unauthorizedPercentage, minimumPercentage) { attended, authorized, unauthorized, minimum ->
                ResourcesUtil.getString(R.string.attendance) + " " + NumberFormatter.formatNumber(attended, 1) +
                        "%, " + ResourcesUtil.getString(R.string.attendance_minimum_attendance) + " " + NumberFormatter.formatNumber(minimum, 1) +
                        "%, " + ResourcesUtil.getString(R.string.attendance_authorized) + " " + NumberFormatter.formatNumber(authorized, 1) +
                        "%, " + ResourcesUtil.getString(R.string.attendance_unauthorized) + " " + NumberFormatter.formatNumber(unauthorized, 1) +
                        "%, " + ResourcesUtil.getString(R.string.attendance_unknown) + " " + NumberFormatter.formatNumber(unknownPercentage.value, 1) +
                        "%."
            }

    /**
     * This is the counterpart of getAbsenceTypeLabel. A non-empty description is shown as is, and
     * otherwise the authorized or unauthorized text takes its place.
     */
    fun getAttendanceDescription(attendanceInfo: AttendanceInfo): String =
            if (attendanceInfo.description?.isNotEmpty() == true) {
                attendanceInfo.description
            } else {
                if (attendanceInfo.type != null && attendanceInfo.type == 2) {
                    ResourcesUtil.getString(R.string.attendance_unauthorized)
                } else ResourcesUtil.getString(R.string.attendance_authorized)
            }

    fun formatAttendanceTimeRange(attendance: AttendanceInfo): String {

        val startDate: DateTime? = DateTimeUtils.parseDateTimeFlexible(attendance.startDate)
        val endDate: DateTime? = DateTimeUtils.parseDateTimeFlexible(attendance.endDate)

        // Joins the three config switches into a key such as "true-true-false", which picks a
        // from-date-till-date range. Every key with the start date disabled falls to the else
        // branch, which gives an empty range.
        val flag = "" + configProvider.isStartDateEnabledInTimeNotation() +
                "-" + configProvider.isEndDateEnabledInTimeNotation() +
                "-" + configProvider.isTimeEnabledInTimeNotation()

        val dateRangeString: String = when (flag) {
            "true-false-false" -> "" + DateTimeStringUtils.getDayIndicatorOrDate(startDate, ResourcesUtil.context)
            "true-false-true" -> "" + DateTimeStringUtils.getDateAtTime(startDate, ResourcesUtil.context)
            "true-true-false" -> {
                val s = "" + DateTimeStringUtils.getDateTillDate(startDate, endDate, ResourcesUtil.context)
                // Lowercasing is applied only when a description exists, which is exactly when
                // getAbsenceTypeLabel puts a label in front of this text.
                if (attendance.description?.isNotEmpty() == true) localizeText(s, startDate) else s
            }
            "true-true-true" -> {
                val s = "" + DateTimeStringUtils.getDateTimeRange(startDate, endDate, ResourcesUtil.context)
                if (attendance.description?.isNotEmpty() == true) localizeText(s, startDate) else s
            }
            else -> ""
        }

        // The label and the range are always joined by a space, even when one of them is empty.
        return "${getAbsenceTypeLabel(attendance)} $dateRangeString"
    }

    private fun setAttendedHoursValues(attendance: Attendance) {
        // absoluteStats.total is published as the provided hours and current as the attended
        // hours. Each uses its own decimal count from ConfigProviderAttendance.
        val providedHours = attendance.absoluteStats.total
        val formattedProvidedHours =
                NumberFormatter.formatNumber(providedHours, ConfigProviderAttendance.numberOfDecimalsInProvidedHours)

        val attendedHours = attendance.absoluteStats.current
        val formattedAttendedHours =
                NumberFormatter.formatNumber(attendedHours, ConfigProviderAttendance.numberOfDecimalsInAttendedHours)

        this.attendedHours.value = formattedAttendedHours
        this.providedHours.value = formattedProvidedHours
    }

    fun getRecentAbsencesInfoVisible(): LiveData<Boolean> =
            Transformations.map(attendanceCourses) {
                // Visible only when courses exist and the config enables recent-absence info. A
                // null list or an empty list hides it.
                !it.isNullOrEmpty() && configProvider.shouldShowRecentAbsencesInfo()
            }

    /**
     * Checks the whole formatted string, including the absence label, not just the date range.
     */
    fun isTimeInfoAvailable(item: AttendanceInfo): Boolean = formatAttendanceTimeRange(item).isNotEmpty()

    /**
     * A minimum of zero hides the minimum marker, and so does NaN from a zero total, because NaN >
     * 0 is false.
     */
    fun getMinimumPercentageVisible(): LiveData<Boolean> = Transformations.map(minimumPercentage) { it > 0 }

    fun isDataExplanationEnabled(): Boolean = configProvider.shouldShowAttendanceDataExplanation()

    /**
     * The config is read again on each disclaimer change. A null disclaimer counts as not visible.
     */
    fun getDisclaimerVisible(): LiveData<Boolean> = Transformations.map(attendanceDisclaimer) {
        (configProvider.shouldShowAttendanceDisclaimer() && it?.isNotEmpty() ?: false)
    }

    fun getEmptyState(): LiveData<BaseViewModel.EmptyState> = LiveDataUtils.combine(attendanceCourses, connectivity) { courses, isConnected ->
        when {
            // NO_INTERNET needs a connectivity value that is known to be false. When connectivity
            // is unknown (null) and there are no courses, the state falls through to NO_DATA.
            isConnected != null && !isConnected && courses == null -> BaseViewModel.EmptyState.NO_INTERNET
            courses == null -> BaseViewModel.EmptyState.NO_DATA
            else -> BaseViewModel.EmptyState.DONT_SHOW
        }
    }

    override fun refresh() {
        loadAttendance(false)
        loadDisclaimer(false)
    }

    /**
     * Unlike refresh, this sets isRefreshing and passes forceRefresh = true to both repository
     * calls.
     */
    override fun onForceRefresh() {
        isRefreshing.value = true
        loadAttendance(true)
        loadDisclaimer(true)
    }

    override fun onCleared() {
        super.onCleared()
        attendanceCourses.removeObserver(coursesObserver)
    }
}

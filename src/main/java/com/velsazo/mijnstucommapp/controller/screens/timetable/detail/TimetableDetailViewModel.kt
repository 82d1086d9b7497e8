/*
 * Prepares the data behind a timetable event's detail screen from one TimetableEvent held in
 * LiveData. setTimetableEvent stores the event, and each public getter wraps that LiveData with
 * Transformations.map, so the detail rows, lecturers, conference-button flag and lecturers-card
 * flag are rebuilt whenever the event changes. The timetable config's requested field list decides
 * which rows appear and in what order, and createDetailItem turns each field name into a
 * DetailItem. An observer registered in init keeps hasData in step with whether an event is set,
 * and onCleared removes it.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import app.base.DetailItem
import app.util.CommonIntentsUtils
import app.util.CrashReporter
import app.util.DateTimeStringUtils
import app.util.DateTimeUtils
import app.util.GeneralUtils
import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.config.ConfigProviderLecturerInfo
import com.velsazo.mijnstucommapp.config.ConfigProviderTimetable
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent
import com.velsazo.rocwestbrabant.R
import staff.StaffMemberActions

class TimetableDetailViewModel : BaseViewModel(), StaffMemberActions {
    // MARK: - Properties
    @JvmField
    val timetableEvent = MutableLiveData<TimetableEvent>()
    private val timetableConfig = ConfigProviderTimetable()

    // MARK: - Observers
    private val timetableObserver = androidx.lifecycle.Observer<TimetableEvent?> { timetableEvent ->
        updateHasEvent(timetableEvent)
    }

    // MARK: - Init
    init {
        // observeForever is not tied to any lifecycle, so this observer stays active until
        // onCleared removes it.
        timetableEvent.observeForever(timetableObserver)
    }

    override fun onCleared() {
        super.onCleared()
        timetableEvent.removeObserver(timetableObserver)
    }

    // MARK: - Helpers: Lists
    private fun buildDetailItems(timetableEvent: TimetableEvent?): List<DetailItem> {
        // Rows keep the config's field order. Names that createDetailItem rejects or hides come
        // back as null and are skipped, and a null event gives an empty list.
        val fieldNames = timetableConfig.getRequestedDetailScreenFields()
        val detailItems = mutableListOf<DetailItem>()
        fieldNames.forEach { fieldName ->
            createDetailItem(fieldName, timetableEvent)?.let {
                detailItems.add(it)
            }
        }

        return detailItems
    }

    /**
     * A null or empty lecturer list gives an empty list. Each name is split at its first space: "A
     * B C" becomes first name "A" and last name "B C", while "A" keeps last name " " (a single
     * space). Only the first 25 mapped lecturers are kept.
     */
    private fun buildLecturers(event: TimetableEvent?): List<StaffMember> =
        event?.lecturers?.takeIf { it.isNotEmpty() }?.map { fullName ->
            val person = StaffMember()
            var firstName = fullName
            var lastName = " "
            // Everything after the first space is used as the last name
            if (fullName.isNotEmpty() && fullName.contains(" ")) {
                val spaceIndex = fullName.indexOf(' ')
                lastName = fullName.substring(spaceIndex + 1)
                firstName = fullName.substring(0, spaceIndex)
            }
            person.firstName = firstName
            person.lastName = lastName
            person
        }?.take(25) ?: emptyList()


    /**
     * Returns null for a null event. Otherwise each known field picks a title resource, value,
     * icon and markdown flag; only "notes" and "teacher_note" render as markdown.
     */
    private fun createDetailItem(fieldName: String, timetableEvent: TimetableEvent?): DetailItem? {
        timetableEvent ?: return null
        var showField = true
        val titleStringId: Int
        val imageId: Int
        val value: String?
        val useMarkDown: Boolean

        when (fieldName) {
            "course_code" -> {
                titleStringId = R.string.detail_course_code
                value = timetableEvent.nameShort
                imageId = R.drawable.ic_code
                useMarkDown = false
            }
            "course_type" -> {
                titleStringId = R.string.detail_type
                value = timetableEvent.activityType
                imageId = R.drawable.ic_information
                useMarkDown = false
            }
            "type_name" -> {
                titleStringId = R.string.detail_course_type
                value = timetableEvent.typeName
                imageId = R.drawable.ic_code
                useMarkDown = false
            }
            "date_time" -> {
                titleStringId = R.string.detail_date_time

                // Both timestamps are parsed and then formatted together as a range within a
                // single day.
                val start = DateTimeUtils.parseDateTime(timetableEvent.startDate)
                val end = DateTimeUtils.parseDateTime(timetableEvent.endDate)
                val context = ResourcesUtil.context

                value = DateTimeStringUtils.getSingleDayRange(start, end, context)

                imageId = R.drawable.ic_timetable
                useMarkDown = false
            }
            "status" -> {
                titleStringId = R.string.detail_status
                // A missing status yields "", which the hide check below treats as empty.
                value = timetableEvent.status?.let { ResourcesUtil.getString(it.stringResId) } ?: ""
                imageId = R.drawable.ic_information
                useMarkDown = false
            }
            "description" -> {
                titleStringId = R.string.detail_description
                value = timetableEvent.description
                imageId = R.drawable.ic_exam_registration
                useMarkDown = false
            }
            "notes" -> {
                titleStringId = R.string.detail_notes
                value = timetableEvent.notes
                imageId = R.drawable.ic_notes_detail
                useMarkDown = true
            }
            "locations" -> {
                titleStringId = R.string.detail_locations
                value = timetableEvent.locationString
                imageId = R.drawable.ic_locations
                useMarkDown = false
            }
            "buildings" -> {
                titleStringId = R.string.detail_buildings
                value = timetableEvent.buildings
                imageId = R.drawable.ic_building
                useMarkDown = false
            }
            "teacher_note" -> {
                titleStringId = R.string.detail_lecturer_note
                value = timetableEvent.lecturerNote
                imageId = R.drawable.ic_information_new
                useMarkDown = true
            }
            "groups" -> {
                titleStringId = R.string.detail_attendees
                value = formatAttendees(timetableEvent.attendees)
                imageId = R.drawable.ic_staffmembers
                useMarkDown = false
            }
            else -> {
                // An unknown field name is reported to CrashReporter. The placeholder values only
                // satisfy definite assignment, because showField is false and the method returns
                // null.
                val methodDescription =
                    "_createDetailItemForFieldName: Could not find values belonging to identifier: $fieldName for timetableEvent: $timetableEvent"
                val errorString = tag + methodDescription
                CrashReporter.logError(errorString, IllegalStateException(errorString))
                value = ""
                titleStringId = 0
                imageId = 0
                useMarkDown = false

                showField = false
            }
        }

        // This applies only to fields in the config's hide-when-empty list. For example, a listed
        // "buildings" field whose value is "-" is dropped, while an unlisted field with an empty
        // value is still shown.
        if (isHiddenWhenEmpty(fieldName) && (value.isNullOrEmpty() || value == "-" || value == "null")) {
            showField = false
        }

        // Shown items with a null or empty value display "-" instead.
        return if (showField) {
            DetailItem(
                titleResId = titleStringId,
                text = value.takeIf { !it.isNullOrEmpty() } ?: "-",
                icon = imageId,
                shouldUseMarkdown = useMarkDown
            )
        } else {
            null
        }
    }

    /**
     * A null or empty array gives "-", so an empty "groups" field is hidden when it is in the hide
     * list.
     */
    private fun formatAttendees(attendees: Array<String>?): String {
        val stringAttendees = attendees?.toList()

        return when (stringAttendees) {
            null -> "-"
            else -> {
                if (stringAttendees.isEmpty()) {
                    "-"
                } else {
                    GeneralUtils.joinStrings(stringAttendees)
                }
            }
        }
    }

    private fun isHiddenWhenEmpty(fieldName: String): Boolean {
        return timetableConfig.getHideWhenEmptyList().contains(fieldName)
    }

    private fun updateHasEvent(timetableEvent: TimetableEvent?) {
        // Runs on every change of timetableEvent through the observer, so hasData is false exactly
        // when no event is set.
        hasData.value = timetableEvent != null
    }

    private fun hasConferenceUrl(timetableEvent: TimetableEvent?): Boolean {
        val url = timetableEvent?.conferenceUrl

        return !url.isNullOrEmpty()
    }

    /**
     * The lecturers card needs both the config switch and at least one lecturer.
     */
    private fun shouldShowLecturers(lecturers: List<StaffMember>): Boolean {
        return if (timetableConfig.shouldShowLecturersCard()) {
            lecturers.isNotEmpty()
        } else {
            false
        }
    }

    /**
     * Each call returns a new mapped LiveData, and it only recomputes while something observes it.
     */
    fun getDetailItems(): LiveData<List<DetailItem>> {
        return Transformations.map(timetableEvent) { buildDetailItems(it) }
    }

    fun getLecturers(): LiveData<List<StaffMember>> {
        return Transformations.map(timetableEvent) { buildLecturers(it) }
    }

    override fun getLecturerInfoConfig(): ConfigProviderLecturerInfo = ConfigProviderLecturerInfo()

    override fun isDisplayingTitle(): Boolean = false

    /**
     * A missing event or empty URL is logged as an error, and nothing is opened.
     */
    fun onConferenceButtonClicked() {
        val timetableEvent = this.timetableEvent.value
        val conferenceUrl = timetableEvent?.conferenceUrl

        if (timetableEvent == null || conferenceUrl.isNullOrEmpty()) {
            val methodName = tag + "_onConferenceButtonClicked() - something went wrong. TimetableEvent: ${this.timetableEvent.value.toString()}"
            CrashReporter.logError(methodName, NullPointerException())
        } else {
            CommonIntentsUtils.openWebsiteInExternalBrowser(conferenceUrl)
        }
    }

    fun setTimetableEvent(timetableEvent: TimetableEvent?) {
        this.timetableEvent.value = timetableEvent
    }

    // MARK: - Layout
    fun getHasConferenceUrl(): LiveData<Boolean> {
        return Transformations.map(timetableEvent) { hasConferenceUrl(it) }
    }

    fun getShowLecturers(): LiveData<Boolean> {
        // Chains off a fresh getLecturers mapping, so the lecturer names are split again
        // independently of any other getLecturers observer.
        return Transformations.map(getLecturers()) { shouldShowLecturers(it) }
    }
}

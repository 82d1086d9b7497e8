/*
 * Configures the timetable screens. Construction looks up the "timetable_subscriptions" and
 * "timetable_search" sub-modules, and an EmptyModule is used when one is absent, so later checks
 * call isEmpty rather than handling null. The search types and their labels are computed once in
 * init and stay fixed for this object, while the switch methods read the config on each call.
 */
package com.velsazo.mijnstucommapp.config

import app.util.GeneralUtils
import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.config.ConfigModule
import com.velsazo.mijnstucommapp.models.config.EmptyModule
import com.velsazo.rocwestbrabant.R
import timetable.TimetableSearchType

class ConfigProviderTimetable: BaseConfigProvider() {

    /**
     * Assigned once in init and never replaced afterwards.
     */
    private val timetableSearchModule: ConfigModule
    private val timetableSubscriptionModule: ConfigModule

    val searchTypeNames: List<String>

    val searchTypes: List<String>

    init {
        // find takes the first sub-module with that name, so any later duplicates are ignored.
        timetableSubscriptionModule = getModule().modules().find { it.name() == "timetable_subscriptions" } ?: EmptyModule()
        timetableSearchModule = getModule().modules().find { it.name() == "timetable_search" } ?: EmptyModule()
        // The search sub-module names, keeping the config's sub-module order.
        searchTypes = timetableSearchModule.modules().map { it.name() }
        // Each name resolves to a TimetableSearchType resource id and then its label. The list is
        // parallel to searchTypes: same size and order.
        searchTypeNames = searchTypes.map { GeneralUtils.getResourceId(it, TimetableSearchType::class.java) }.map { ResourcesUtil.getString(it) }
    }

    override fun moduleName(): String {
        return "timetable"
    }

    fun getCalendarFirstDayOfWeek(): Int {
        return ResourcesUtil.getInteger(R.integer.first_week_day)
    }

    fun getHideWhenEmptyList(): Array<String> {
        return ResourcesUtil.getStringArray(R.array.event_hide_when_empty)
    }

    fun getRequestedDetailScreenFields(): List<String> {
        return listOf(*ResourcesUtil.getStringArray(R.array.event_fields))
    }

    fun hasModuleTimetableSubscription(): Boolean {
        // True only when a "timetable_subscriptions" sub-module existed at construction.
        return !timetableSubscriptionModule.isEmpty()
    }

    fun shouldDisplayHideScheduleFreeDaysSwitch(): Boolean {
        return getBooleanWithVisibilityCheck("should_show_toggle_empty_days", true)
    }

    fun shouldShowGoBackButton(): Boolean {
        return getBooleanWithVisibilityCheck("should_show_go_back_button", true)
    }

    fun shouldShowLecturersCard(): Boolean {
        return getBooleanWithVisibilityCheck("show_lecturers", true)
    }

    fun shouldShowSearchTimetableIcon(): Boolean {
        // Shown only when a "timetable_search" sub-module was found. The icon depends on the
        // module existing, not on a config flag.
        return !timetableSearchModule.isEmpty()
    }

    fun shouldShowTimetableSubscriptionWizard(): Boolean {
        // Read from a bundled boolean resource rather than the module config, so the config cannot
        // change it.
        return ResourcesUtil.getBoolean(R.bool.timetable_wizard_active)
    }

    fun shouldUseNewTimetableBackend(): Boolean {
        // Read without the extra true argument, unlike the other switches in this class.
        return getBooleanWithVisibilityCheck("should_use_new_timetable")
    }
}

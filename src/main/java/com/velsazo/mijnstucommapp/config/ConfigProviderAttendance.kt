/*
 * Attendance flags and decimal counts come from the "attendance" module through the
 * visibility-checked getters. The companion getters build a new provider on each call, so they
 * read whichever ConfigHandler instance is current at that moment.
 */
package com.velsazo.mijnstucommapp.config

/**
 * The "attendance" module.
 */
class ConfigProviderAttendance(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    companion object {
        val numberOfDecimalsInProvidedHours: Int
            get() = ConfigProviderAttendance().getInt("decimals_provided_hours")

        val numberOfDecimalsInAttendedHours: Int
            get() = ConfigProviderAttendance().getInt("decimals_attended_hours")
    }

    override fun moduleName(): String = "attendance"

    fun shouldShowAttendanceDisclaimer(): Boolean = getBooleanWithVisibilityCheck("show_disclaimer")

    /**
     * The start-date and end-date parts default to true when unset, while the other flags default
     * to false.
     */
    fun isStartDateEnabledInTimeNotation(): Boolean = getBooleanWithVisibilityCheck("time_notation_start_date", true)

    fun isEndDateEnabledInTimeNotation(): Boolean = getBooleanWithVisibilityCheck("time_notation_end_date", true)

    fun isTimeEnabledInTimeNotation(): Boolean = getBooleanWithVisibilityCheck("time_notation_time")

    fun shouldShowRecentAbsencesInfo(): Boolean = getBooleanWithVisibilityCheck("show_recent_absences")

    fun shouldShowAttendanceDataExplanation(): Boolean = getBooleanWithVisibilityCheck("show_data_explanation")

    /**
     * A setting that is absent, hidden or not a whole number gives 0; "2" gives 2 and "two" gives
     * 0.
     */
    private fun getInt(key: String): Int = getStringWithVisibilityCheck(key).toIntOrNull() ?: 0
}

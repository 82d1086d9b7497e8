/*
 * Each getter reads its setting again from the current config. Times that are absent, hidden or
 * not whole numbers give 0.
 */
package com.velsazo.mijnstucommapp.config

/**
 * The "presence_registration" module; times are in seconds.
 */
class ConfigProviderPresenceRegistration(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "presence_registration"

    fun getMaximumAllowedAwayTime(): Int = getInt("maximum_allowed_away_time")

    fun getMaximumRegistrationTimeAfterStart(): Int = getInt("maximum_registration_time_after_start")

    fun getRegisterTimeBeforeStart(): Int = getInt("register_time_before_start")

    /**
     * use_timetable is off unless the module is visible and the setting parses as true.
     */
    fun shouldUseTimetableInPresenceRegistration(): Boolean = getBooleanWithVisibilityCheck("use_timetable")

    private fun getInt(key: String): Int = getStringWithVisibilityCheck(key).toIntOrNull() ?: 0
}

package com.velsazo.mijnstucommapp.controller.screens.dashboard

import com.velsazo.mijnstucommapp.models.config.ConfigModule

/**
 * This enum can be used by ConfigProviderDashboard
 * and maps config modules to the dashboard boxes by their key
 */
enum class DashboardBoxType(val key: String) {
    EMPTY("empty"),
    UPDATE_NOTIFICATION("updateNotificationDoesNotHaveClassName"),
    DEPRECATED_NOTIFICATION("deprecatedNotificationDoesNotHaveClassName"),
    TIMETABLE("timetable"),
    RESULTS("result"),
    NEWS("news"),
    ENROLLMENT_PROGRESS("enrollment_progress");

    companion object {
        /**
         * Matching ignores case and returns null when no key matches the module name. For example,
         * a module named "Result" maps to RESULTS.
         */
        fun fromModule(module: ConfigModule) = DashboardBoxType.values().firstOrNull {
            it.key.equals(module.name(), true)
        }

    }
}

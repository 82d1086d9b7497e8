package com.velsazo.mijnstucommapp.models.timetable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A subscribed timetable. A parent's enabledTimetableOptions are the child timetables switched on;
 * equal subscriptions hash alike, which callers use to notice changes in the list.
 */
data class Subscription @JvmOverloads constructor(
    val id: String = "",
    val name: String = "",
    var enabled: Boolean = false,
    val removable: Boolean = false,
    @SerializedName("enabled_timetable_options") var enabledTimetableOptions: List<TimetableOption> = emptyList(),
    @SerializedName("child_subscriptions") var childSubscriptions: ArrayList<Subscription> = ArrayList()
) : Serializable {

    /**
     * Adds the option to the enabled ones, unless it is already there, and returns them all.
     */
    fun addEnabledTimetableOption(option: TimetableOption): List<TimetableOption> {
        if (!enabledTimetableOptions.contains(option)) {
            enabledTimetableOptions = enabledTimetableOptions + option
        }
        return enabledTimetableOptions
    }

    /**
     * Removes the option from the enabled ones and returns those left.
     */
    fun removeEnabledTimetableOption(option: TimetableOption): List<TimetableOption> {
        enabledTimetableOptions = enabledTimetableOptions - option
        return enabledTimetableOptions
    }
}

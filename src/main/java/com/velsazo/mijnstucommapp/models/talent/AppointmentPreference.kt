package com.velsazo.mijnstucommapp.models.talent

/**
 * When a contacted company may call back; value is the id the backend uses, and the preferences after
 * NO_PREFERENCE follow the config's list (talent_detail_call_me_preferences).
 */
enum class AppointmentPreference(val value: Int) {
    NO_PREFERENCE(0),
    MORNING(1),
    AFTERNOON(2);

    companion object {
        /**
         * The preference with that id as an IDName; an unknown id gives NO_PREFERENCE.
         */
        fun getTalentIDNameById(id: Int): IDName {
            val preference = values().firstOrNull { it.value == id } ?: NO_PREFERENCE
            return IDName(preference.value, preference.name)
        }
    }
}

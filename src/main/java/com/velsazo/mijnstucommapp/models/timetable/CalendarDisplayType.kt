/*
 * Timetable view mode; stored by name, and DAY is the default.
 */
package com.velsazo.mijnstucommapp.models.timetable

enum class CalendarDisplayType {
    DAY,
    WEEK
}

package app.calendar

import org.joda.time.DateTime

/**
 * One row of a calendar page: its days in order and the date of its first day.
 */
class CalendarWeek @JvmOverloads constructor(val days: MutableList<CalendarDay> = ArrayList()) {
    var start: DateTime? = null

    fun addDay(day: CalendarDay) {
        days.add(day)
    }
}

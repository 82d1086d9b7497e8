package app.calendar

import org.joda.time.DateTime

/**
 * One month page of the timetable calendar: its weeks, six rows that start on Monday.
 */
class PageModel {
    var weeks: List<CalendarWeek> = ArrayList()
    var date: DateTime? = null
}

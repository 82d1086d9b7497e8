package app.calendar

import com.velsazo.mijnstucommapp.controller.screens.timetable_new.calendar_manager.DayState
import org.joda.time.DateTime

/**
 * One day cell of a calendar page: its label (the day of the month, or a weekday name in the
 * header row, which has no date) and its state.
 */
class CalendarDay @JvmOverloads constructor(val label: String, val date: DateTime? = null) {
    var state: DayState = DayState.DEFAULT
}

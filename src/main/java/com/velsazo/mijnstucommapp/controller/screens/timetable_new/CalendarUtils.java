package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

import app.calendar.CalendarDay;
import app.calendar.CalendarWeek;
import app.calendar.PageModel;

import com.velsazo.mijnstucommapp.controller.screens.timetable_new.calendar_manager.DayState;

/**
 * Builds month grids for the timetable calendar. All helpers are static and keep no state.
 */
class CalendarUtils {

    // Extends the grid end so that the grid always spans six weeks
    private static DateTime padToWeekEnd(DateTime startOfFirstWeek, DateTime endOfLastWeek) {
        int totalWeeks = countWeeks(startOfFirstWeek, endOfLastWeek, true);
        if (totalWeeks < 6) {
            // Tops the grid up to six weeks. A count of 4 gives extraWeeks 2 and passes 14 to plusDays; a
            // count of 6 or more leaves the end unchanged.
            int extraWeeks = 6 - totalWeeks;
            endOfLastWeek = endOfLastWeek.plusDays(extraWeeks * 7);
        }
        return endOfLastWeek;
    }

    static int daysBetween(DateTime d1, DateTime d2) {
        // The swap orders the pair, so the result is the same whichever date is passed first.
        if (!d1.isBefore(d2)) {
            DateTime temp = d2;
            d2 = d1;
            d1 = temp;
        }
        return Days.daysBetween(d1.toLocalDate(), d2.toLocalDate()).getDays();

    }

    static int weeksBetween(DateTime d1, DateTime d2) {
        return countWeeks(d1, d2, false);
    }

    static int countWeeks(DateTime d1, DateTime d2, boolean includeCurrentWeek) {
        // Same ordering swap as daysBetween, so argument order doesn't change the count.
        if (!d1.isBefore(d2)) {
            DateTime temp = d2;
            d2 = d1;
            d1 = temp;
        }
        d1 = d1.dayOfWeek().withMinimumValue();
        d2 = d2.dayOfWeek().withMaximumValue();
        // Only padToWeekEnd passes true; weeksBetween passes false.
        if (includeCurrentWeek) {
            d2 = d2.plusDays(1);
        }

        return Weeks.weeksBetween(d1, d2).getWeeks();
    }

    private static DateTime startOfMonth(DateTime start) {
        return start.withDayOfMonth(1).withDayOfWeek(1);
    }

    private static DateTime endOfMonthGrid(DateTime start) {
        return start.dayOfMonth().withMaximumValue().withDayOfWeek(7);
    }

    private static List<DateTime> daysInRange(DateTime fromDate, DateTime toDate) {
        DateTime iterateDate = fromDate;
        List<DateTime> daysInRange = new ArrayList<>(0);

        // Entries are kept in iteration order. toWeeks relies on that order when it cuts the list
        // into runs of seven.
        while (!iterateDate.isAfter(toDate)) {
            daysInRange.add(iterateDate);
            iterateDate = iterateDate.plusDays(1);
        }

        return daysInRange;
    }

    static PageModel createPageModel(DateTime date) {
        // Get starting date for grid

        PageModel month = new PageModel();
        DateTime firstDayOfMonth = startOfMonth(date);
        // startOfMonth has already moved back to the Monday of the first's week, so the grid starts
        // on a week's first day, as its end does on a week's last.
        DateTime firstDayOfGrid = firstDayOfMonth;

        DateTime lastDayOfGrid = padToWeekEnd(firstDayOfGrid, endOfMonthGrid(date));

        List<DateTime> grid = CalendarUtils.daysInRange(firstDayOfGrid, lastDayOfGrid);

        List<CalendarWeek> weeks = toWeeks(grid, date);
        month.setWeeks(weeks);
        return month;
    }

    private static List<CalendarWeek> toWeeks(List<DateTime> grid, DateTime currentMonthDate) {
        List<CalendarWeek> weeks = new ArrayList<>();
        List<CalendarDay> days = new ArrayList<>();
        for (DateTime date : grid) {
            CalendarDay day = new CalendarDay("" + date.getDayOfMonth(), date);
            // A day whose month differs from that of the requested date is marked OTHER_MONTH. All
            // other days keep Day's own default state.
            if (date.getMonthOfYear() != currentMonthDate.getMonthOfYear()) {
                day.setState(DayState.OTHER_MONTH);
            }

            days.add(day);
        }

        CalendarWeek weekObj = null;
        for (int i = 0; i < days.size(); i++) {
            // Every seventh entry starts a new Week, so 42 days give 6 weeks. A shorter trailing
            // run still becomes a Week.
            if (i % 7 == 0) {
                if (weekObj != null) {
                    weeks.add(weekObj);
                }
                weekObj = new CalendarWeek();
                weekObj.setStart(days.get(i).getDate());
            }

            weekObj.addDay(days.get(i));
        }

        // The loop only adds a week when the next one starts, so the last week is added here.
        weeks.add(weekObj);
        return weeks;



    }
}

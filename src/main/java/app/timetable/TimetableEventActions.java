package app.timetable;

import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;

import org.joda.time.DateTime;

import app.util.DateTimeStringUtils;
import app.util.DateTimeUtils;

/**
 * What a timetable event row asks of the screen that shows it: the click, and how the row looks.
 * Times read as the time of day on this device; an event is active while now lies between its
 * start and end. The other looks default to a plain row.
 */
public interface TimetableEventActions {

    void onEventClick(TimetableEvent event);

    default boolean isSpaced(TimetableEvent event) {
        return false;
    }

    default boolean showTimeSpacer(TimetableEvent event) {
        return true;
    }

    default boolean showLocation(TimetableEvent event) {
        return true;
    }

    default boolean isActive(TimetableEvent event) {
        if (event == null) return false;
        DateTime start = DateTimeUtils.parseDateTime(event.startDate);
        DateTime end = DateTimeUtils.parseDateTime(event.endDate);
        return start != null && end != null && !start.isAfterNow() && end.isAfterNow();
    }

    default boolean showBottom(TimetableEvent event) {
        return false;
    }

    default String getBackgroundColor(TimetableEvent event) {
        return null;
    }

    default boolean showExtra(TimetableEvent event) {
        return false;
    }

    default String formatTime(String date) {
        return DateTimeStringUtils.getTimeString(DateTimeUtils.parseDateTime(date));
    }
}

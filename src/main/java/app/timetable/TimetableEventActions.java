package app.timetable;

import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;

/**
 * What a timetable event row asks of the screen that shows it: the click, and how the row looks.
 * The looks default to a plain row, since no screen shapes them yet.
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
        return false;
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
        return date;
    }
}

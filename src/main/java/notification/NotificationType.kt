/*
 * Maps a push message's numeric type to the menu module and destination that show it and the
 * notification channel it posts on. fromId turns an incoming id into a type and falls back to
 * DEFAULT, while getDestinationId returns null for an unknown id rather than DEFAULT's
 * destination. The ids run from 0 to 12 in declaration order, and several types share DEFAULT's
 * module, destination or channel.
 */
package notification

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.velsazo.rocwestbrabant.R

/**
 * The kinds of push message: each has the backend's type id, the menu module that shows it, the
 * destination it opens, and its notification channel (the id is the string of channelNameRes, the
 * visible name channelDescRes).
 */
enum class NotificationType(
    val id: Int,
    val menuKey: String,
    @IdRes val navDestinationId: Int,
    @StringRes val channelNameRes: Int,
    @StringRes val channelDescRes: Int
) {
    DEFAULT(0, "notification_center", R.id.NotificationCenter, R.string.notification_channel_id_default, R.string.notification_channel_default),
    TIMETABLE(1, "Timetable", R.id.Timetable, R.string.notification_channel_id_timetable, R.string.notification_channel_timetable),
    STUDY_RESULT(2, "Results", R.id.Results, R.string.notification_channel_id_results, R.string.notification_channel_results),
    NEWS(3, "News", R.id.News, R.string.notification_channel_id_news, R.string.notification_channel_news),
    TALENT_FEATURE(4, "Talent", R.id.Talent, R.string.notification_channel_id_talent, R.string.notification_channel_talent),
    /**
     * Announcements and blackboard messages share the default module, destination and channel.
     */
    ANNOUNCEMENT(5, "notification_center", R.id.NotificationCenter, R.string.notification_channel_id_default, R.string.notification_channel_default),
    BLACKBOARD(6, "notification_center", R.id.NotificationCenter, R.string.notification_channel_id_default, R.string.notification_channel_default),
    STUDY_RESULT_ASSIGNMENT(7, "Results", R.id.Results, R.string.notification_channel_id_results, R.string.notification_channel_results),
    LECTURER_ABSENCE(8, "Staffmembers", R.id.Staffmembers, R.string.notification_channel_id_staff, R.string.notification_channel_staff),
    /**
     * Event and exam messages open the notification centre like DEFAULT but post on their own
     * channels.
     */
    EVENT_CALENDAR(9, "notification_center", R.id.NotificationCenter, R.string.notification_channel_id_events, R.string.notification_channel_events),
    SURVEY(10, "Survey", R.id.Survey, R.string.notification_channel_id_survey, R.string.notification_channel_survey),
    EXAM_REGISTRATION(11, "notification_center", R.id.NotificationCenter, R.string.notification_channel_id_exams, R.string.notification_channel_exams),
    CHECK_IN_REMINDER(12, "CheckIn", R.id.CheckIn, R.string.check_in_reminder_notification_channel_id, R.string.notification_channel_check_in_reminder);

    companion object {
        /** An unknown id is a plain notification. */
        @JvmStatic
        fun fromId(id: Int): NotificationType = values().firstOrNull { it.id == id } ?: DEFAULT

        /**
         * Unknown ids give null here, e.g. getDestinationId(13) is null while fromId(13) is
         * DEFAULT.
         */
        @JvmStatic
        fun getDestinationId(id: Int): Int? = values().firstOrNull { it.id == id }?.navDestinationId
    }
}

/*
 * Fetches timetable events and subscriptions for fixed blocks of AUTO_SYNC_INTERVAL_IN_WEEKS
 * weeks, and keeps display settings in SharedPreferencesLocalStorage. getDateRange turns any date
 * into the Unix-second bounds of its block. Both event requests use those bounds. groupEventsByDay
 * uses the same bounds to create one list per day, then sorts events into them. Errors while
 * grouping go to the injected CrashLogger and produce an empty map.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.util.CrashLogger
import app.util.DateTimeUtils
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType
import com.velsazo.mijnstucommapp.models.timetable.Subscription
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent
import org.joda.time.DateTime

class TimetableRepository @JvmOverloads internal constructor(private val logging: CrashLogger = CrashLogger.instance) : BaseRepository() {

    private fun toUnixTimeString(time: DateTime): String {
        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes "1700000000".
        return (time.millis / 1000).toString()
    }

    var calendarDisplayType: CalendarDisplayType
        get() = SharedPreferencesLocalStorage.getInstance().calendarDisplayType
        set(type) =
            SharedPreferencesLocalStorage.getInstance().setCalendarDisplayType(type)

    fun getEventsGroupedByDay(dateTime: DateTime, isManualRefresh: Boolean = false): MutableLiveData<Resource<Map<String, List<TimetableEvent>>>> {
        val (startDateUnixSec, endDateUnixSec) = getDateRange(dateTime)
        return enqueueNetworkCall(explorerApi.getTimetableGroupedByDay(startDateUnixSec, endDateUnixSec), isManualRefresh)
    }

    // Range covers the whole block of AUTO_SYNC_INTERVAL_IN_WEEKS weeks that contains dateTime
    fun getDateRange(dateTime: DateTime): TimetableDateRange {
        // Example: week 6 gives 6 % 4 = 2, so the start is Monday minus 2 weeks (week 4) and the
        // end is Sunday plus 4-2-1 = 1 week (week 7). Only the day changes, so both bounds keep
        // dateTime's time of day.
        val weekDelta = dateTime.weekOfWeekyear().get() % AUTO_SYNC_INTERVAL_IN_WEEKS

        val startDate = dateTime.dayOfWeek().withMinimumValue().minusWeeks(weekDelta)
        val endDate = dateTime.dayOfWeek().withMaximumValue().plusWeeks(AUTO_SYNC_INTERVAL_IN_WEEKS - weekDelta - 1)

        val startDateUnixSec = toUnixTimeString(startDate)
        val endDateUnixSec = toUnixTimeString(endDate)
        return TimetableDateRange(startDateUnixSec, endDateUnixSec)
    }

    fun getEvents(dateTime: DateTime, isManualRefresh: Boolean): MutableLiveData<Resource<List<TimetableEvent>>> {
        val (startDateUnixSec, endDateUnixSec) = getDateRange(dateTime)
        return enqueueNetworkCall(explorerApi.getTimetableEvents(startDateUnixSec, endDateUnixSec), isManualRefresh)
    }

    val subscriptions: MutableLiveData<Resource<ArrayList<Subscription>>>
        get() = enqueueNetworkCall(explorerApi.getSubscriptions())

    fun groupEventsByDay(events: List<TimetableEvent>, dateForPosition: DateTime): Map<String, List<TimetableEvent>> {
        try {
            // The same block as the request is used, so every day gets a key, even with no events.
            // LinkedHashMap keeps the days in date order.
            val (startDateUnixSec1, endDateUnixSec1) = getDateRange(dateForPosition)

            val startDate = DateTimeUtils.parseUnixTimestamp(startDateUnixSec1)
            val endDate = DateTimeUtils.parseUnixTimestamp(endDateUnixSec1)

            if (startDate != null && endDate != null) {
                val eventsByDateString = LinkedHashMap<String, MutableList<TimetableEvent>>()

                var dateTime: DateTime = startDate
                var done = false
                while (!done) {
                    val startDateString = dateTime.toString("yyyy-MM-dd")
                    eventsByDateString[startDateString] = ArrayList()

                    // Days are compared as yyyy-MM-dd strings, so the time of day does not matter.
                    // The loop runs at least once and yields 28 keys for a 4-week block.
                    done = startDateString == endDate.toString("yyyy-MM-dd")
                    if (!done)
                        dateTime = DateTime(dateTime).plusDays(1)
                }

                for (event in events) {
                    // startDate must begin with a yyyy-MM-dd date. A string shorter than ten
                    // characters throws, and the catch below then returns an empty map for the
                    // whole list.
                    val startDateUnixSec = event.startDate.substring(0, 10)

                    val eventList = eventsByDateString[startDateUnixSec]
                    if (eventList != null) {
                        eventList.add(event)
                        eventsByDateString[startDateUnixSec] = eventList
                    } else {
                        // Events outside the block are logged and left out of the result.
                        val errorMessage = "Map not containing a key for: $startDateUnixSec. This should never happen. Inspection required!"
                        logging.logError(errorMessage, IllegalStateException(errorMessage))
                    }
                }

                return eventsByDateString
            } else {
                val errorMessage = "groupTimetableEventsByDay: Unable to determine startDate:" + startDate + " or endDate:" + endDate
                logging.logError(errorMessage, IllegalStateException(errorMessage))
                return emptyMap()
            }
        } catch (exception: Exception) {
            logging.logError("Something went wrong mapping old timetable backend response to fit new timetable component. Inspection required!",
                             Exception("Something went wrong mapping old timetable backend response to fit new timetable component. Inspection required!",
                                       exception
                                      )
                            )
            return emptyMap()
        }

    }

    fun setTimetableSubscriptionsHashcode(hashcode: Int) {
        SharedPreferencesLocalStorage.getInstance().setTimetableSubscriptionsHashcode(hashcode)
    }

    /**
     * This only compares against the stored value; setTimetableSubscriptionsHashcode must be
     * called separately to store the new one.
     */
    fun isSubscriptionHashcodeChanged(hashcode: Int): Boolean {
        return hashcode != SharedPreferencesLocalStorage.getInstance().getTimetableSubscriptionsHashcode()
    }

    fun clearTimetable() {
        // Sends empty strings for both bounds and discards the result of execute.
        explorerApi.getTimetableEvents("", "").execute()
    }

    fun shouldShowFreeDays() : Boolean {
        return SharedPreferencesLocalStorage.getInstance().shouldScheduleShowFreeDays()
    }

    companion object {
        /**
         * Block size for getDateRange; changing it changes request ranges and the day-key count in
         * groupEventsByDay, which is 7 times this value.
         */
        const val AUTO_SYNC_INTERVAL_IN_WEEKS = 4
    }
}

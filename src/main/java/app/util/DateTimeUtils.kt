/*
 * Parses, builds and compares Joda DateTime values for the app. Most string inputs go through
 * parseDateTimeFlexible, which tries several fixed day-month-year patterns plus ISO;
 * parseDateTime, parseMonth and parseDateTimeUtc build on its result. The week and day checks
 * compare against now() in the device default zone. A null argument or a parse failure is logged
 * through logError and turned into null or false, not an exception.
 */
package app.util

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatterBuilder
import org.joda.time.format.ISODateTimeFormat

object DateTimeUtils: AppContextBase() {

    @JvmStatic
    fun parseDateTime(dateTimeString: String?): DateTime? {
        return parseDateTimeFlexible(dateTimeString)
    }

    @JvmStatic
    fun now(): DateTime {
        return DateTime.now()
    }

    @JvmStatic
    fun nowUtc(): DateTime {
        // Same instant as now(), only shown in UTC.
        return now().withZone(DateTimeZone.UTC)
    }

    @JvmStatic
    fun getFirstAndLastDayOfWeek(dateTime: DateTime?, firstWeekDayOnCalendar: Int): Pair<DateTime, DateTime>? {
        if (dateTime == null) {
            logError("dateTimeUtil_getFirstAndLastDayOfAWeek() - dateTime == null", NullPointerException())
            return null
        }

        if (firstWeekDayOnCalendar < 1 || firstWeekDayOnCalendar > 7) {
            logError("dateTimeUtil_getFirstAndLastDayOfAWeek() - firstWeekDayOnCalendar is not in range: $firstWeekDayOnCalendar", IllegalStateException())
            return null
        }

        // Joda numbers weekdays 1 (Monday) to 7 (Sunday). With firstWeekDayOnCalendar 7 and a
        // Wednesday (3), shift is -4, so the value moves back 3 days to the Sunday, and the last
        // day is six days after it, a Saturday; the time of day is kept.
        val shift = dateTime.dayOfWeek().get() - firstWeekDayOnCalendar

        val firstDayOfWeek: DateTime = if (shift >= 0) {
            dateTime.minusDays(shift)
        } else {
            dateTime.minusDays(shift + 7)
        }

        val lastDayOfWeek = firstDayOfWeek.plusWeeks(1).minusDays(1)

        return Pair(firstDayOfWeek, lastDayOfWeek)
    }

    @JvmStatic
    fun parseMonth(dateString: String?): DateTime? {
        if (dateString == null) {
            return null
        }

        val dateTime = parseDateTimeFlexible(dateString)

        try {
            // If parsing failed, month and year fall back to 0, the DateTime constructor then
            // throws IllegalArgumentException for month 0, and the catch returns null, so such
            // input is logged twice.
            var month = dateTime?.monthOfYear ?: 0
            var year = dateTime?.year ?: 0

            // Keeps year and month and sets day 1 at midnight in the default zone.
            return DateTime(year, month, 1, 0, 0, 0)

        } catch (e: IllegalArgumentException) {
            logError("dateTimeUtil_getMonthFromString(); exception ${e.message}. For value: $dateString", Throwable(e))
            return null
        }
    }

    @JvmStatic
    fun isCurrentWeek(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeCurrentWeek() - dateTime == null", NullPointerException())
            return false
        }

        // Only the week-of-weekyear properties of now() and of the value are compared.
        return now().weekOfWeekyear() == dateTime.weekOfWeekyear()
    }

    @JvmStatic
    fun isLastWeek(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeLastWeek() - dateTime == null", NullPointerException())
            return false
        }

        return now().minusWeeks(1).weekOfWeekyear() == dateTime.weekOfWeekyear()
    }

    @JvmStatic
    fun isNextWeek(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeNextWeek() - dateTime == null", NullPointerException())
            return false
        }

        return now().plusWeeks(1).weekOfWeekyear() == dateTime.weekOfWeekyear()
    }

    @JvmStatic
    fun isToday(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeToday() - dateTime == null", NullPointerException())
            return false
        }

        // Calendar dates in the device zone are compared, so the time of day does not matter.
        return LocalDate.now() == LocalDate(dateTime, DateTimeZone.getDefault())
    }

    @JvmStatic
    fun isTodayTomorrowOrYesterday(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeTodayTomorrowOrYesterday() - dateTime == null", NullPointerException())
            return false
        }

        // The null check above means the three helpers below never reach their own null logging.
        return isToday(dateTime) || isTomorrow(dateTime) || isYesterday(dateTime)
    }

    @JvmStatic
    fun isTomorrow(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeTomorrow() - dateTime == null", NullPointerException())
            return false
        }

        return LocalDate.now().plusDays(1) == LocalDate(dateTime, DateTimeZone.getDefault())
    }

    @JvmStatic
    fun isYesterday(dateTime: DateTime?): Boolean {
        if (dateTime == null) {
            logError("dateTimeUtil_isDateTimeYesterday() - dateTime == null", NullPointerException())
            return false
        }

        return LocalDate.now().minusDays(1) == LocalDate(dateTime, DateTimeZone.getDefault())
    }

    @JvmStatic
    fun parseDateTimeFlexible(dateTimeString: String?): DateTime? {
        // The parser list and formatter are rebuilt on every call.
        val formatters = arrayOf(
                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm").parser,
                DateTimeFormat.forPattern("dd-MM-yyyy'T'HH:mm:ss'Z'").parser,
                ISODateTimeFormat.dateTimeParser().parser,
                DateTimeFormat.forPattern("d MMMM yyyy").parser,
                DateTimeFormat.forPattern("dd-MM-yyyy'T'HH:mm:ss").parser,
                DateTimeFormat.forPattern("dd-MM-yyyy").parser)

        // A null printer makes the formatter parse-only; parseDateTime accepts text that one of
        // the listed parsers reads completely and throws IllegalArgumentException otherwise, which
        // is logged and leaves null.
        val dateTimeFormatter = DateTimeFormatterBuilder().append(null, formatters).toFormatter()

        var dateTime: DateTime? = null

        // A null string gives null without logging.
        if (dateTimeString != null) {
            try {
                dateTime = dateTimeFormatter.parseDateTime(dateTimeString)
            } catch (e: IllegalArgumentException) {
                logError("dateTimeUtil_parseStringToDateTime() - dateTime: $dateTimeString", Throwable(e))
            }
        }

        return dateTime
    }

    @JvmStatic
    fun parseDateTimeUtc(dateTimeString: String?): DateTime? {
        val dateTime = parseDateTimeFlexible(dateTimeString)

        // Keeps the parsed instant and only changes its zone to UTC.
        return dateTime?.withZone(DateTimeZone.UTC)
    }

    @JvmStatic
    fun parseUnixTimestamp(unixTimestamp: String): DateTime? {
        var dateTime: DateTime? = null

        try {
            // The string is taken as seconds since the epoch, so "1" becomes 1000 ms; a
            // non-numeric string throws NumberFormatException, which is logged and yields null.
            val timeInMillis = unixTimestamp.toLong() * 1000
            dateTime = DateTime(timeInMillis)
        } catch (ex: Exception) {
            logError("Unable to format String to DateTime. String = $unixTimestamp", Exception(ex))
        }

        return dateTime
    }
}

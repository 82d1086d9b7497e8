package app.util

import android.content.Context
import com.velsazo.rocwestbrabant.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.PeriodFormatterBuilder
import java.util.Locale

/*
 * Util class containing date/time string parsing or formatting methods.
 */
object DateTimeStringUtils : AppContextBase() {

    private const val TAG = "DateTimeStringUtils"

    /*
     * Timetable view
     */

    /*
     * Returns a String indicating the week of dateTime.
     *
     * eg: this week, next week, last week or the week number
     */
    @JvmStatic
    fun getWeekDateStringForTimetable(dateTime: DateTime?, context: Context?): String? {

        // Null input is logged and gives an empty string rather than null, so callers can display
        // the result directly. Most methods below follow the same rule.
        if (dateTime == null || context == null) {
            logError(
                "${TAG}_getWeekDateStringForTimetable() - dateTime == null || context == null",
                NullPointerException()
            )
            return ""
        }

        return when {
            DateTimeUtils.isCurrentWeek(dateTime) -> context.getString(R.string.this_week)
            DateTimeUtils.isNextWeek(dateTime) -> context.getString(R.string.next_week)
            DateTimeUtils.isLastWeek(dateTime) -> context.getString(R.string.last_week)
            else -> context.getString(R.string.week_number, dateTime.weekOfWeekyear.toString())
        }
    }

    /*
     * Returns the range between two dates.
     *
     * eg: "morgen om 10:54, 15 februari om 18:00"
     */
    @JvmStatic
    fun getDateTimeRange(from: DateTime?, to: DateTime?, context: Context?): String? {

        if (from == null || to == null || context == null) {
            logError(
                "${TAG}_getDateTimeToDateTime() - from == null or to == null",
                NullPointerException()
            )
            return ""
        }

        // Check if the dates are on the same day, eg: 10:33 till 10:35.
        if (from.toLocalDate() == to.toLocalDate())
            // A same-day range names the day only once, e.g. "morgen van 10:54 tot 15:00", instead
            // of repeating it for both ends.
            return getSingleDayRange(from, to, context)

        val fromIndicator = getDayIndicatorOrDate(from, context)
        val toIndicator = getDayIndicatorOrDate(to, context)

        return context.getString(
            R.string.date_at_time_till_date_at_time,
            fromIndicator,
            getTimeString(from),
            if (DateTimeUtils.isTodayTomorrowOrYesterday(to)) lowercaseFirst(toIndicator) else toIndicator,
            getTimeString(to)
        )
    }

    /*
     * Returns the range between two dates.
     *
     * eg: "11:00 tot 18:00". If more than one day: "morgen om 10:54, 15 februari om 18:00"
     */
    @JvmStatic
    fun getRoomAvailabilityRange(from: DateTime?, to: DateTime?, context: Context?): String? {

        if (from == null || to == null || context == null) {
            // Not logging the error here, because the calling method takes care of that and returns a fallback String.
            return ""
        }

        // Check if the dates are on the same day.
        if (from.toLocalDate() == to.toLocalDate())
            return getRoomAvailabilityFromTimeTillTime(from, to, context)

        val fromIndicator = getDayIndicatorOrDate(from, context)
        val toIndicator = getDayIndicatorOrDate(to, context)

        return context.getString(
            R.string.room_availability_date_from_time_till_date_at_time,
            if (DateTimeUtils.isTodayTomorrowOrYesterday(from)) lowercaseFirst(fromIndicator) else fromIndicator,
            getTimeString(from),
            if (DateTimeUtils.isTodayTomorrowOrYesterday(to)) lowercaseFirst(toIndicator) else toIndicator,
            getTimeString(to)
        )
    }

    /*
     * Returns the range between two dates in one day.
     *
     * eg: morgen van 10:54 tot 15:00, 16 februari van 18:00 tot 22:00
     */
    @JvmStatic
    fun getSingleDayRange(from: DateTime?, to: DateTime?, context: Context?): String? {

        if (from == null || to == null || context == null) {
            logError(
                "${TAG}getSingleDayFormatWithFromToTime() - startDate == null or endDate == null",
                NullPointerException()
            )
            return ""
        }

        val fromIndicator = getDayIndicatorOrDate(from, context)

        return context.getString(
            R.string.date_from_time_till_time,
            fromIndicator,
            getTimeString(from),
            getTimeString(to)
        )
    }

    /*
     * Returns the time range between two dates in one day.
     *
     * eg: van 11:00 tot 18:00
     */
    @JvmStatic
    fun getRoomAvailabilityFromTimeTillTime(
        from: DateTime?,
        to: DateTime?,
        context: Context?
    ): String? {

        if (from == null || to == null || context == null) {
            // Not logging the error here, because the calling method takes care of that and returns a fallback String.
            return ""
        }

        val fromIndicator = getDayIndicatorOrDate(from, context)

        return context.getString(
            R.string.room_availability_date_from_time_till_time,
            fromIndicator,
            getTimeString(from),
            getTimeString(to)
        )
    }

    /*
     * Returns the range between the days of two dates, the second one starting with a lower case character.
     */
    @JvmStatic
    fun getDateTillDate(from: DateTime?, to: DateTime?, context: Context?): String? {

        if (from == null || to == null || context == null) {
            return ""
        }

        // The null check above means this is not the empty fallback of getDayIndicatorOrDate,
        // which would make setCharAt(0) throw.
        val toDateBuilder = StringBuilder(getDayIndicatorOrDate(to, context))
        toDateBuilder.setCharAt(0, Character.toLowerCase(toDateBuilder[0]))

        return context.getString(
            R.string.time_till_time,
            getDayIndicatorOrDate(from, context),
            toDateBuilder.toString()
        )
    }

    /*
     * Returns the date and time, indicated by a day indicator, or a full date.
     *
     * eg: vandaag om 11:00 or if 10 oktober year other than current year: 10 oktober 2020 om 11:00
     */
    @JvmStatic
    fun getDateAtTime(dateTime: DateTime?, context: Context?): String? {

        if (dateTime == null || context == null) {
            logError(
                "${TAG}_getStringForDateTimeWithDayAndTimeIndicator() - dateTime == null",
                NullPointerException()
            )
            return ""
        }

        val dateIndicator = getDayIndicatorOrDate(dateTime, context)

        return context.getString(
            R.string.date_at,
            dateIndicator,
            getTimeString(dateTime)
        )
    }

    /*
     * Returns the date indicator or date from dateTime.
     */
    @JvmStatic
    fun getDayIndicatorOrDate(dateTime: DateTime?, context: Context?): String {
        // Null arguments give an empty string, and nothing is logged here.
        var dateIndicator = ""

        if (dateTime != null && context != null) {
            when {
                // The relative words take precedence. Any other day is printed with its year, e.g.
                // "10 oktober 2020".
                DateTimeUtils.isToday(dateTime) -> dateIndicator = context.getString(R.string.today)
                DateTimeUtils.isTomorrow(dateTime) -> dateIndicator =
                    context.getString(R.string.tomorrow)
                DateTimeUtils.isYesterday(dateTime) -> dateIndicator =
                    context.getString(R.string.yesterday)
                else -> {
                    // The formatter converts to the device zone before printing. For example,
                    // 2019-10-18T23:30Z prints as "19 oktober 2019" on a device at UTC+2. Month
                    // names follow the default locale.
                    val dateTimeFormatter = DateTimeFormat.forPattern("d MMMM yyyy")
                        .withZone(DateTimeZone.getDefault())
                    dateIndicator = dateTimeFormatter.print(dateTime)
                }
            }
        }

        return dateIndicator
    }

    /*
     * Switches the first character of dateString to one in lower case.
     */
    @JvmStatic
    fun lowercaseFirst(dateString: String?): String? {
        // Null or empty input is logged and gives "". Only the first character changes, so
        // "Morgen" becomes "morgen".
        if (dateString == null || dateString.isEmpty()) {
            logError(
                "${TAG}_getDate() - dateString == null || isEmpty()",
                NullPointerException()
            )
            return ""
        }

        val builder = StringBuilder(dateString)
        builder.setCharAt(0, Character.toLowerCase(builder[0]))
        return builder.toString()
    }


    /*
     * Detail view
     */


    /*
     * Shorter method reference.
     */
    @JvmStatic
    fun formatTime(dateTime: DateTime?) = formatDateTime(dateTime, "HH:mm")

    /*
     * Returns the date and time, indicated by a day indicator or a full date, preceded by 'from'.
     */
    @JvmStatic
    fun getFromDateTimeAndTime(dateTime: DateTime?): String? {
        if (dateTime == null) {
            logError(
                "${TAG}_getFromDateTimeAndTime() - date == null",
                NullPointerException()
            )
            return ""
        }

        // This is the context inherited from AppContextBase, because the method takes no context
        // parameter.
        val dateIndicator = getDayIndicatorOrDate(dateTime, context)

        return String.format(
            ResourcesUtil.getString(R.string.from_date_at_time),
            if (DateTimeUtils.isTodayTomorrowOrYesterday(dateTime)) lowercaseFirst(dateIndicator) else dateIndicator,
            getTimeString(dateTime)
        )
    }

    /*
     * Returns a String indicating the full period between two dates.
     */
    @JvmStatic
    fun getFromToDatePeriod(startDate: DateTime?, firstWeekDayOnCalendar: Int, context: Context?): String? {
        val firstAndLastDayOfWeek = DateTimeUtils.getFirstAndLastDayOfWeek(startDate, firstWeekDayOnCalendar)
        var periodString = ""

        // If anything is null, the error is logged and the empty periodString is returned.
        if (firstAndLastDayOfWeek != null && context != null) {
            val firstDayOfWeek = firstAndLastDayOfWeek.first
            val lastDayOfWeek = firstAndLastDayOfWeek.second

            if (firstDayOfWeek != null && lastDayOfWeek != null) {
                val yearIsEqual = firstDayOfWeek.year == lastDayOfWeek.year
                val monthIsEqual = firstDayOfWeek.monthOfYear == lastDayOfWeek.monthOfYear

                // The month and year of the first day are only shown when they differ from the last day's.
                val day1 = firstDayOfWeek.dayOfMonth
                // month1 and year1 carry their own leading space, so when they are empty the
                // pieces still join without doubled spaces.
                val month1 = if (monthIsEqual) "" else " " + getMonthName(firstDayOfWeek)
                val year1 = if (yearIsEqual) "" else " " + firstDayOfWeek.year
                val and = context.getString(R.string.time_until_and_with)
                val day2 = lastDayOfWeek.dayOfMonth
                val month2 = getMonthName(lastDayOfWeek)
                val year2 = lastDayOfWeek.year

                periodString = "$day1$month1$year1 $and $day2 $month2, $year2"
            } else
                logError(
                    "${TAG}_getFromToDatePeriod() - firstDayOfWeek or lastDayOfWeek == null",
                    NullPointerException()
                )

        } else {
            logError(
                "${TAG}_getFromToDatePeriod() - firstAndLastDayOfWeek == null || context == null",
                NullPointerException()
            )
        }

        return periodString
    }

    /*
     * Returns a String indicating the month and year.
     *
     * eg: January 2019
     */
    @JvmStatic
    fun getMonthAndYear(dateTime: DateTime?): String? {
        if (dateTime == null) {
            logError(
                "${TAG}_getMonthAndYearStringFromDateTime() - dateTime == null",
                NullPointerException()
            )
            return ""
        }

        // Month names in the default locale may start in lower case, as in "januari 2019". The
        // lines below turn that into "Januari 2019". This pattern always prints something, so
        // substring(0, 1) has a character to take.
        val dateTimeFormatter = DateTimeFormat.forPattern("MMMM yyyy")
            .withZone(DateTimeZone.getDefault())
        val date = dateTimeFormatter.print(dateTime)

        // Make the first character of the month upper case.
        val monthFirstUpperCase = date.substring(0, 1).uppercase(Locale.ROOT)
        val monthRemainderLowerCase = date.substring(1)

        return "$monthFirstUpperCase$monthRemainderLowerCase"
    }

    /*
     * Returns a String indicating the day, month and year (in that order).
     *
     * eg: 1 october 2019
     */
    @JvmStatic
    fun getSingleDayString(dateTime: DateTime?): String? {
        if (dateTime == null) {
            logError(
                "${TAG}_getSingleDayStringFromDateTime() - dateTime == null",
                NullPointerException()
            )
            return ""
        }

        return formatLongDate(dateTime)
    }

    /*
     * Returns the full month indication from dateTime.
     */
    @JvmStatic
    fun getMonthName(dateTime: DateTime): String {
        val dateTimeFormatter = DateTimeFormat.forPattern("MMMM").withZone(DateTimeZone.getDefault())
        return dateTimeFormatter.print(dateTime)
    }


    /*
     * Global
     */


    /*
     * Converts a String to a DateTime, returns a new DateTime format as a String.
     */
    @JvmStatic
    fun convertTimeStamp(inputTimeStamp: String?, outputFormat: String?): String? {
        // The parsed instant is printed in the device zone, whatever zone the input carried.
        if (inputTimeStamp.isNullOrEmpty() || outputFormat.isNullOrEmpty()) {
            logError(
                "${TAG}_timeStampConverter() - inputTimeStamp or outputFormat is null or empty",
                NullPointerException()
            )
            return ""
        }

        return DateTimeFormat.forPattern(outputFormat).withZone(DateTimeZone.getDefault())
            .print(DateTimeUtils.parseDateTimeUtc(inputTimeStamp))
    }

    /*
     * Returns a String of dateTime, with the given pattern applied.
     */
    @JvmStatic
    fun formatDateTime(dateTime: DateTime?, pattern: String?): String? {
        if (dateTime == null) {
            logError(
                "${TAG}_getDate() - dateTime == null",
                NullPointerException()
            )
            return ""
        }

        // This check is needed because DateTimeFormat.forPattern throws IllegalArgumentException
        // for an empty pattern.
        if (pattern.isNullOrEmpty()) {
            logError(
                "${TAG}_getDate() - pattern == null || isEmpty()",
                NullPointerException()
            )
            return ""
        }

        val dateTimeFormatter = DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.getDefault())
        return dateTimeFormatter.print(dateTime)
    }

    /*
     * Returns a String which represents a date.
     *
     * eg: converting 2019-10-18T07:11:00Z to 18 oktober 2019
     */
    @JvmStatic
    fun formatDateString(string: String?): String? {
        // Unlike most methods here, empty input returns "" without logging.
        if (string.isNullOrEmpty()) {
            return ""
        }

        val dateTime = DateTimeUtils.parseDateTimeUtc(string)
        return formatDateTime(dateTime, "d MMMM yyyy")
    }

    /*
     * Returns a String indicating the date and time of dateTime.
     *
     * If dateTime is today, yesterday or less than 7 days ago, indicate that or the number of days ago.
     */
    @JvmStatic
    fun getDaysAgoString(dateTime: DateTime?, context: Context?): String? {
        if (dateTime == null || context == null) {
            logError(
                "${TAG}_getStringFromDateTimeWithDaysAgo() - dateTime == null || context == null",
                NullPointerException()
            )
            return ""
        }

        // The time is shown in the device zone, whatever zone dateTime carries.
        val time = formatTime(dateTime.withZone(DateTimeZone.getDefault()))
        // This counts calendar dates, not 24-hour spans. From 23:50 yesterday to 00:10 today
        // counts as 1.
        val days = Days.daysBetween(LocalDate(dateTime, DateTimeZone.getDefault()), LocalDate(DateTimeUtils.now()))

        // Values outside 0..6, including negative ones, fall back to the full date with the time.
        return when (days.days) {
            0 -> context.getString(R.string.today_at, time)
            1 -> context.getString(R.string.yesterday_at, time)
            in 2..6 -> context.getString(
                R.string.days_ago_at,
                days.days.toString(),
                time
            )
            else -> {
                context.getString(
                    R.string.date_at,
                    formatLongDate(dateTime.withZone(DateTimeZone.getDefault())),
                    time
                )
            }
        }
    }

    /*
     * Returns a String indicating how long ago dateTime was.
     *
     * If dateTime is recent, indicate the hours or minutes ago.
     * Otherwise get the date and time as a String.
     *
     * eg: 10 hour ago, 30 minutes ago
     */
    @JvmStatic
    fun getTimeAgoString(dateTime: DateTime?, context: Context?): String? {
        if (dateTime == null || context == null) {
            logError(
                "${TAG}_getStringFromDateTimeWithTimeAgo() - dateTime == null || context == null",
                NullPointerException()
            )
            return ""
        }

        val now = DateTime()

        // Every path that does not produce a period string falls back to getDateAtTime, e.g.
        // "vandaag om 11:00".
        return if (dateTime.isAfter(now.minusDays(1))) {
            val period = Period(dateTime, now)
            val builder = PeriodFormatterBuilder().printZeroNever()

            if (period.hours > 0) {
                // The leading space keeps the resource text apart from the number printed before
                // it.
                val hours = " " + context.getString(R.string.hours_ago)
                builder.appendHours().appendSuffix(hours).toFormatter().print(period)
            } else if (period.minutes > 0) {
                val minutesAgo = " " + context.getString(R.string.minutes_ago)
                builder.appendMinutes().appendSuffix(minutesAgo).toFormatter().print(period)
            } else
                getDateAtTime(dateTime, context)

        } else
            getDateAtTime(dateTime, context)
    }

    /*
     * Returns a String indicating until which date and time.
     */
    @JvmStatic
    fun getTillDateAtTime(dateTime: DateTime?, context: Context?): String? {
        if (dateTime == null || context == null) {
            return ""
        }

        val dateIndicator = getDayIndicatorOrDate(dateTime, context)
        val tillText = context.getString(
            R.string.till_date_at_time,
            if (DateTimeUtils.isTodayTomorrowOrYesterday(dateTime)) lowercaseFirst(dateIndicator) else dateIndicator,
            getTimeString(dateTime)
        )


        return tillText
    }

    /*
     * Returns a String indicating the time.
     *
     * eg: 10:50
     */
    @JvmStatic
    fun getTimeString(dateTime: DateTime?): String? {
        // A null time gives "-" instead of "" and is not logged, so an absent time still shows a
        // placeholder. Times are printed in 24-hour form in the device zone, e.g. 18:00.
        return if (dateTime == null)
            "-"
        else
            dateTime.withZone(DateTimeZone.getDefault())
                .toString("HH:mm")
    }

    /*
     * Returns a String indicating the day, month and year (in that order).
     *
     * eg: 1 oktober 2019
     */
    private fun formatLongDate(dateTime: DateTime): String? {
        val dateTimeFormatter = DateTimeFormat.forPattern("d MMMM yyyy")
            .withZone(DateTimeZone.getDefault())

        return dateTimeFormatter.print(dateTime)
    }

    /*
     * Returns the name of the day of dateTime, starting with an upper case character.
     * If indicateDay is set, the day is indicated by 'today', 'tomorrow' or 'yesterday' where possible.
     *
     * eg: Donderdag
     */
    @JvmStatic
    fun getDayIndicatorString(
        dateTime: DateTime?,
        indicateDay: Boolean,
        context: Context?
    ): String? {
        if (dateTime == null || context == null) {
            logError(
                "${TAG}_getStringForDateTimeWithOptionalDayIndicator() - dateTime == null || context == null",
                NullPointerException()
            )
            return ""
        }

        // The relative words are used only when indicateDay is set. Otherwise even today gets its
        // weekday name.
        if (indicateDay) {
            when {
                DateTimeUtils.isYesterday(dateTime) -> {
                    return context.getString(R.string.yesterday)
                }
                DateTimeUtils.isToday(dateTime) -> {
                    return context.getString(R.string.today)
                }
                DateTimeUtils.isTomorrow(dateTime) -> {
                    return context.getString(R.string.tomorrow)
                }
            }
        }

        // This will display days like 'Thursday', no need to indicate the second part.
        var dayString = dateTime.dayOfWeek().getAsText(Locale.getDefault())
        // Locale.ROOT keeps the uppercasing independent of the device language, so "donderdag"
        // becomes "Donderdag". substring(0, 1) needs a non-empty day name.
        dayString = dayString.substring(0, 1).uppercase(Locale.ROOT) + dayString.substring(1)

        return dayString
    }

    /*
     * Get a String from a DateTime in the d MMMM yyyy format.
     *
     * eg: 18 juni 2019
     */
    @JvmStatic
    fun getDateString(dateTime: DateTime?): String? {
        if (dateTime == null) {
            logError(
                "${TAG}_getStringFromDateTime() - dateTime == null",
                NullPointerException()
            )
            return ""
        }

        // This formatter has no withZone, so the date is printed in the zone dateTime carries. For
        // the same instant it can differ by one day from getSingleDayString.
        val longFormatter = DateTimeFormat.forPattern("d MMMM yyyy")
        return longFormatter.print(dateTime)
    }
}

/*
 * Works out the device, school and user time zones and whether their offsets match. The school
 * zone comes from the settings config or a resource fallback, and the user zone from local storage
 * with the school zone passed along. The device zone is the JVM default after alias replacement.
 * The comparisons check UTC offsets at the current instant only, so zones with different ids but
 * equal offsets count as the same.
 */
package app.util

import com.velsazo.mijnstucommapp.config.ConfigProviderSettings
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R
import java.util.TimeZone
import org.joda.time.DateTimeZone

object TimeZoneUtils: AppContextBase() {
    private val TIMEZONE_ALIASES: MutableMap<String, String> = HashMap()

    init {
        // Replacement ids for some device time zone ids.
        TIMEZONE_ALIASES["Asia/Yangon"] = "Asia/Rangoon"
        TIMEZONE_ALIASES["GMT+01:00"] = "Etc/GMT-1"
    }

    @JvmStatic
    val isSameTimeZoneAsSchool: Boolean
        get() {
            // DateTimeZone.forID throws IllegalArgumentException for an id it does not recognise,
            // and this getter does not catch it.
            val deviceDateTimeZone = DateTimeZone.forID(this.deviceTimeZoneId)
            val schoolDateTimeZone = DateTimeZone.forID(this.schoolTimeZoneId)
            return sameOffsetNow(deviceDateTimeZone, schoolDateTimeZone)
        }

    @JvmStatic
    val deviceTimeZoneId: String
        get() {
            // Replaces the device default time zone when an alias is known for it.
            var timeZone = TIMEZONE_ALIASES[TimeZone.getDefault().id]
            if (timeZone != null) {
                // Reading this property can change the JVM-wide default time zone, which affects
                // everything that later uses TimeZone.getDefault.
                TimeZone.setDefault(TimeZone.getTimeZone(timeZone))
            }
            timeZone = TimeZone.getDefault().id
            return timeZone
        }

    @JvmStatic
    val schoolTimeZoneId: String
        get() {
            val configProvider = ConfigProviderSettings()
            var timeZone: String = configProvider.timezone()
            // An empty config value falls back to the timezone string resource.
            if (timeZone.isEmpty()) {
                timeZone = resources.getString(R.string.timezone)
            }
            return timeZone
        }

    @JvmStatic
    fun getUserTimeZone(): DateTimeZone? {
        val id = SharedPreferencesLocalStorage.getInstance().getUserTimeZone(this.schoolTimeZoneId)
        return try {
            DateTimeZone.forID(id)
        } catch (e: IllegalArgumentException) {
            val errorMsg = "TimeZoneUtils_userDateTimeZone() - The datetime zone id '$id' is not recognised"
            CrashReporter.logError(errorMsg, Throwable(errorMsg, e))
            null
        }
    }

    @JvmStatic
    val isTimeZoneDifferent: Boolean
        get() {
            // An unrecognised stored user zone gives false; the zone is looked up again below.
            if (this.getUserTimeZone() == null) {
                return false
            }

            val deviceDateTimeZone = DateTimeZone.forID(this.deviceTimeZoneId)
            val userDateTimeZone: DateTimeZone = this.getUserTimeZone()!!
            return !sameOffsetNow(deviceDateTimeZone, userDateTimeZone)
        }

    private fun sameOffsetNow(firstZone: DateTimeZone, secondZone: DateTimeZone): Boolean {
        val now = System.currentTimeMillis()
        val firstOffset = firstZone.getOffset(now)
        val secondOffset = secondZone.getOffset(now)

        return firstOffset == secondOffset
    }
}

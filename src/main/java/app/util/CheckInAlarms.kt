package app.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.google.gson.Gson
import com.velsazo.mijnstucommapp.models.check_in.CheckInNotificationData
import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage
import com.velsazo.mijnstucommapp.receivers.CheckInNotificationReceiver

/**
 * Utility class for scheduling and cancelling the check in notifications
 */
object CheckInAlarms {

    /**
     * Stores a new [SpaceRegistration] and schedules an exact alarm for the time indicated by the
     * space's `notificationFrequency` value (in seconds) in the registration.
     */
    fun scheduleCheckIn(registration: SpaceRegistration?, context: Context, alarmManager: AlarmManager?) {
        val registrations = FileLocalStorage.getInstance().spaceRegistrations
        // Registrations are matched by id.
        val currentRegistration = registrations.firstOrNull { it.id == registration?.id }

        // Only a registration not yet stored whose space has a notification frequency is saved and
        // scheduled; a repeated id does nothing.
        if (currentRegistration == null && registration != null && registration.space?.notificationFrequency != null) {
            registrations.add(registration)
            FileLocalStorage.getInstance().replaceSpaceRegistrationList(registrations)

            val checkInData = CheckInNotificationData(registration.space.id, registration.space.title,
                registration.space.notificationFrequency)

            val intent = Intent(context, CheckInNotificationReceiver::class.java)
            // The JSON payload travels as the intent action, which the receiver can read back.
            intent.action = Gson().toJson(checkInData)
            // The space id is the request code, so there is one pending alarm per space;
            // FLAG_UPDATE_CURRENT updates an existing one; FLAG_IMMUTABLE is required from API 31.
            val pendIntent = PendingIntent.getBroadcast(context, checkInData.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // Seconds to milliseconds, e.g. 3600 becomes 3,600,000.
            val time = checkInData.notificationFrequency.toLong() * 1000

            // Elapsed realtime counts from now regardless of wall-clock changes and wakes the
            // device. With a null alarmManager the registration is still stored.
            alarmManager?.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + time, pendIntent
            )
        }
    }


    /**
     * Removes a stored [SpaceRegistration] and cancels the pending alarm for that registration.
     */
    fun cancelCheckIn(registration: SpaceRegistration?, context: Context, alarmManager: AlarmManager?) {
        val registrations = FileLocalStorage.getInstance().spaceRegistrations
        val currentRegistration = registrations.firstOrNull { it.id == registration?.id }
        if (currentRegistration != null && registration != null && registration.space?.notificationFrequency != null) {
            // Removes the stored entry, not the passed-in object.
            registrations.remove(currentRegistration)
            FileLocalStorage.getInstance().replaceSpaceRegistrationList(registrations)

            val checkInData = CheckInNotificationData(registration.space.id, registration.space.title,
                registration.space.notificationFrequency)
            val intent = Intent(context, CheckInNotificationReceiver::class.java)
            intent.action = Gson().toJson(checkInData)
            // Cancel matches on component, action and request code, so id, title and frequency
            // must equal those used when scheduling.
            val pendIntent = PendingIntent.getBroadcast(context, checkInData.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            alarmManager?.cancel(pendIntent)
        }
    }
}

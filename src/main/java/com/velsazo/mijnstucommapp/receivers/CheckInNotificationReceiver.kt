/*
 * Shows a check-in reminder when its alarm broadcast arrives, then arms the next alarm so the
 * reminder keeps repeating. The reminder data travels as JSON in the intent action. onReceive
 * decodes it and builds a deep link with buildDeepLinkIntent. It wraps that link in a notification
 * with buildNotification, posts it, and writes the same JSON into the action of the next alarm.
 * The channel is registered before posting because the notification refers to that channel id.
 */
package com.velsazo.mijnstucommapp.receivers

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.SystemClock

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity
import com.velsazo.mijnstucommapp.models.check_in.CheckInNotificationData
import com.velsazo.rocwestbrabant.R

import app.util.CrashReporter

import notification.NotificationType

class CheckInNotificationReceiver : BroadcastReceiver() {
    private val logTag = CheckInNotificationReceiver::class.java.simpleName

    /**
     * The channel id here must equal the one onReceive registers on Android O and later. The text
     * is the description string filled in with the reminder's title, and auto-cancel removes the
     * notification once it is tapped.
     */
    private fun buildNotification(
        intent: PendingIntent,
        context: Context,
        data: CheckInNotificationData
    ): Notification {
        return NotificationCompat.Builder(
            context,
            context.getString(R.string.check_in_reminder_notification_channel_id)
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_launcher
                )
            )
            .setContentTitle(context.getString(R.string.check_in_notification_title))
            .setContentText(
                context.getString(
                    R.string.check_in_notification_description,
                    data.title
                )
            )
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()
    }

    /**
     * Picks the screen a tapped reminder opens: CheckIn when that menu item is visible, otherwise
     * the Dashboard. A destination that lives in the More menu is reached through More, with the
     * real screen id passed along as an argument.
     */
    private fun buildDeepLinkIntent(context: Context): PendingIntent {

        val bundle = Bundle()
        bundle.putInt(
            "notification_type",
            NotificationType.CHECK_IN_REMINDER.id
        )
        val menuItem: Int =
            if (ConfigProviderMenuItems().menuItemIsVisible("CheckIn"))
                R.id.CheckIn
            else
                R.id.Dashboard

        val menuItemId: Int = if (ConfigProviderMenuItems().isNavDestinationInMoreMenu(menuItem)) {
            // Deze code zal ervoor zorgen dat men op het scherm uitkomt.
            bundle.putInt("navigation_screen", menuItem)
            bundle.putBoolean("navigatedViaBottomBar", true)
            R.id.More
        } else {
            menuItem
        }

        // Every bundle entry, including notification_type, becomes an argument of the destination,
        // and MainActivity is the activity the pending intent launches.
        return androidx.navigation.NavDeepLinkBuilder(context)
            .setGraph(R.navigation.main_navigation_graph)
            .setDestination(menuItemId)
            .setComponentName(MainActivity::class.java)
            .setArguments(bundle)
            .createPendingIntent()
    }

    /**
     * Without a context or intent nothing can be posted or re-armed, so the error is reported and
     * no further alarm is set for this reminder.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == context || intent == null) {
            CrashReporter.logError(
                "${logTag}_onReceive() - context == null $context $intent}",
                NullPointerException("${logTag}_onReceive() - context == null $context $intent}")
            )
            return
        }

        val notificationManager: NotificationManager =
            context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O. Registering an id that already exists does not
        // create a second channel, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                context.getString(R.string.check_in_reminder_notification_channel_id),
                context.getString(R.string.notification_channel_check_in_reminder),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The action string holds the reminder serialized with Gson, so the action doubles as the
        // data carrier. It is written back the same way below for the next alarm.
        val notificationData: CheckInNotificationData = Gson().fromJson(
            intent.action,
            CheckInNotificationData::class.java
        )

        val deepLinkIntent = buildDeepLinkIntent(context)

        val checkInNotification = buildNotification(deepLinkIntent, context, notificationData)

        // The id is the current time cut down to an Int, so successive reminders normally get
        // different ids and stack instead of replacing each other.
        notificationManager.notify(System.currentTimeMillis().toInt(), checkInNotification)

        // Schedule a new alarm
        val newAlarmIntent = Intent(context, CheckInNotificationReceiver::class.java)
        newAlarmIntent.action = Gson().toJson(notificationData)
        // The request code is the reminder id. With the flags of CheckInAlarms there is one pending
        // alarm per id, which re-arming updates and cancelCheckIn finds.
        val newAlarmPendingIntent =
            PendingIntent.getBroadcast(
                context,
                notificationData.id,
                newAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        // notificationFrequency is in seconds: 3600 schedules the next broadcast 3,600,000 ms from
        // now. The elapsed-time clock keeps counting during sleep, and the WAKEUP type wakes the
        // device.
        val notificationFrequency = notificationData.notificationFrequency
        val alarmManager: AlarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setExact(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + notificationFrequency * 1000,
            newAlarmPendingIntent
        )
    }
}

/*
 * Runs as queued background work: onHandleWork builds an intent to MainActivity tagged with the
 * SURVEY notification type and wraps it in a pending intent. It then makes sure the reminder
 * channel exists and posts the notification. Only after that does it look up the survey id from
 * the work intent in SurveyManager. If no survey is found the state stays unchanged, but the
 * notification has already been shown.
 */
package com.velsazo.mijnstucommapp.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity
import com.velsazo.mijnstucommapp.models.survey.Survey
import com.velsazo.mijnstucommapp.models.survey.SurveyState
import com.velsazo.rocwestbrabant.R

import notification.NotificationType

import app.survey.SurveyManager

/**
 * This class is used to manage/show survey reminder notifications.
 * It sets the survey state to open after the reminder has been shown.
 */
class SurveyRemindNotificationService : JobIntentService() {

    companion object

    /**
     * The channel id must match the one onHandleWork registers on Android O and later. Title and
     * text are fixed strings, so every reminder looks the same whatever the survey.
     */
    private fun buildNotification(
        intent: PendingIntent
    ): Notification  {
        return NotificationCompat.Builder(
            this,
            getString(R.string.survey_reminder_notification_channel_id)
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_launcher
                )
            )
            .setContentTitle(getString(R.string.dialog_feedback_title))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentText(getString(R.string.dialog_feedback_desc))
            .setContentIntent(intent)
            .build()
    }

    /**
     * Shows the survey reminder notification and marks the survey as open.
     */
    override fun onHandleWork(intent: Intent) {

        // The SURVEY type id travels as an extra of a plain MainActivity intent. The other
        // notifications use a navigation deep link instead.
        val bundle = Bundle()
        bundle.putInt(
            "notification_type",
            NotificationType.SURVEY.id
        )
        val resultIntent = Intent(this, MainActivity::class.java)
        resultIntent.putExtras(bundle)

        // Request code 1 is fixed and FLAG_UPDATE_CURRENT is set, so each reminder reuses one
        // pending intent and refreshes its extras instead of creating another.
        val contentIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification: Notification = buildNotification(contentIntent)

        // Send the notification.
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getString(R.string.survey_reminder_notification_channel_id),
                getString(R.string.notification_channel_survey_reminder),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The time-based id keeps successive reminders from replacing one another.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
        // getStringExtra returns null when the work intent has no survey_id extra. The state
        // change runs only after the notification has been posted.
        val surveyId = intent.getStringExtra("survey_id")

        // Mark the survey as open once it has been found.
        SurveyManager
            .findSurvey(surveyId)
            .ifPresent { survey: Survey ->
                SurveyManager.updateState(survey, SurveyState.OPEN)
            }
    }

}

/*
 * Receives Firebase Cloud Messaging pushes and new device tokens. onMessageReceived turns each
 * message into a Bundle, built either from the data map alone or from the notification part plus
 * the data map. It then refreshes the cached data the message type concerns, picks a navigation
 * destination, and posts a notification whose deep link carries that same bundle as arguments.
 * Messages with no title, message or notification part are only logged to analytics. New tokens go
 * to registerDevice, which stores them and sends them to the backend only once an access token
 * exists.
 */
package com.velsazo.mijnstucommapp.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle

import app.repository.EventViewModel
import app.repository.ExamRegistrationViewModel
import app.repository.LecturerAbsenceRepository
import app.repository.NewsRepository
import app.repository.NotificationRepository
import app.repository.PushTokenRepository
import app.repository.ResultRepository
import app.repository.SurveyViewModel
import app.repository.TimetableRepository

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity
import com.velsazo.mijnstucommapp.models.device.Device
import com.velsazo.mijnstucommapp.models.requestmodels.DeviceRequestModel
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R

import app.network.NetworkCallback
import app.network.NetworkResponse

import androidx.core.app.NotificationCompat

import app.util.AnalyticsTracker
import app.util.DateTimeUtils

import notification.NotificationType

import app.client.ClientApplicationHolder

class MessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Bepaal de navigatiebestemming voor een notificatietype.
         *
         * Als [configProviderMenuItems] bepaalt dat het tab-item niet zichtbaar is, wordt het thuisscherm getoond.
         *
         * @return navigation destination ID.
         */
        fun resolveDestination(
            configProviderMenuItems: ConfigProviderMenuItems,
            notificationType: NotificationType
        ): Int {
            // Unlike resolveNotificationDestination below, this has no NotificationCenter case, so
            // a TALENT_FEATURE message always goes through the menu-visibility check.
            return if (configProviderMenuItems.menuItemIsVisible(notificationType.menuKey)) {
                notificationType.navDestinationId
            } else {
                R.id.Dashboard
            }
        }
    }

    /**
     * Like the fields below, this is created on first use, so a message or token builds only the
     * repositories that refreshData or registerDevice actually touch.
     */
    private val deviceTokenStore: PushTokenRepository by lazy {
        PushTokenRepository()
    }

    private val timetableHandler: TimetableRepository by lazy {
        TimetableRepository()
    }

    private val newsHandler: NewsRepository by lazy {
        NewsRepository()
    }

    private val announcementHandler: NotificationRepository by lazy {
        NotificationRepository()
    }

    private val studyResultHandler: ResultRepository by lazy {
        ResultRepository()
    }

    private val lecturerAbsenceHandler: LecturerAbsenceRepository by lazy {
        LecturerAbsenceRepository()
    }

    private val eventCalendarHandler: EventViewModel by lazy {
        EventViewModel()
    }

    private val surveyHandler: SurveyViewModel by lazy {
        SurveyViewModel()
    }

    private val examRegistrationHandler: ExamRegistrationViewModel by lazy {
        ExamRegistrationViewModel()
    }

    /**
     * Shared by resolveNotificationDestination and the More-menu check in onMessageReceived.
     */
    private val menuItems: ConfigProviderMenuItems by lazy {
        ConfigProviderMenuItems()
    }

    /**
     * Bepaal de navigatiebestemming voor een notificatie.
     *
     * Eerst wordt gecontroleerd of de notificatie naar het NotificationCenter gestuurd moet worden
     * ([NotificationType.TALENT_FEATURE] met een content item ID).
     * Als [configProviderMenuItems] bepaalt dat het tab-item niet zichtbaar is, wordt het thuisscherm getoond.
     *
     * @return navigation destination ID.
     */
    private fun resolveNotificationDestination(
        configProviderMenuItems: ConfigProviderMenuItems,
        notificationType: NotificationType,
        contentItemId: Int?
    ): Int {
        // Example: a TALENT_FEATURE message with content_item_id 42 opens NotificationCenter even
        // when its menu item is hidden. Without an id it falls through to the visibility check.
        if (notificationType == NotificationType.TALENT_FEATURE && contentItemId != null) {
            return R.id.NotificationCenter
        }
        return if (configProviderMenuItems.menuItemIsVisible(notificationType.menuKey)) {
            notificationType.navDestinationId
        } else {
            R.id.Dashboard
        }
    }

    /**
     * The channel id is the string of channelNameRes, which createChannel also uses as the id, so
     * both must be called with the same type. The message appears both as the collapsed text and
     * as the expanded big text.
     */
    private fun buildNotification(
        messageType: NotificationType,
        bundle: Bundle,
        intent: PendingIntent
    ): Notification = NotificationCompat.Builder(
            this,
            getString(messageType.channelNameRes)
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_launcher
                )
            )
            .setContentTitle(bundle.getString("title"))
            .setStyle(NotificationCompat.BigTextStyle().bigText(bundle.getString("message")))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentText(bundle.getString("message"))
            .setContentIntent(intent)
            .build()



    /**
     * @param navigationScreen The screen which should be shown.
     */
    private fun createPendingIntent(context: Context, navigationScreen: Int, bundle: Bundle): PendingIntent {

        // Every entry of the bundle, including title, message, type and ids, becomes an argument
        // of the destination inside MainActivity.
        return androidx.navigation.NavDeepLinkBuilder(context)
            .setGraph(R.navigation.main_navigation_graph)
            .setDestination(navigationScreen)
            .setComponentName(MainActivity::class.java)
            .setArguments(bundle)
            .createPendingIntent()

    }

    /**
     * Check if payload data is set. Otherwise observe as dataless.
     *
     * @param [payloadData] data
     * @param [notification] message payload
     *
     */
    private fun isEmptyPayload(
        payloadData: Map<String, String>,
        notification: RemoteMessage.Notification?
    ): Boolean =
        (!payloadData.containsKey("title")
                && !payloadData.containsKey("message")
                && null == notification)

    /**
     * A silent event leaves out the type because the caller then passes an empty bundle.
     * notificationData is the raw data map as text, and the silent flag lets both kinds of event
     * share one event name.
     */
    private fun trackNotificationReceived(
        bundle: Bundle,
        notificationData: String,
        silent: Boolean = false
    ) {
        val eventParameters = Bundle()

        if (!silent) {
            eventParameters.putInt(
                "type",
                bundle.getInt("notification_type")
            )
        }

        eventParameters.putString("notification_data", notificationData)
        eventParameters.putBoolean("silent_notification", silent)

        AnalyticsTracker.logEvent(
            "notification_received",
            eventParameters
        )
    }

    /**
     * An empty access token means nobody is logged in, so no request is sent and only the stored
     * token remains. A successful response later stores the id the backend assigns.
     */
    private fun registerDevice(currentToken: String) {
        // Save the device token locally in case the user registers later.
        deviceTokenStore.storeDeviceToken(currentToken)

        val accessToken: String = SharedPreferencesLocalStorage.getInstance().accessToken

        if (accessToken.isEmpty()) return

        val requestModel =
            DeviceRequestModel(currentToken)
        ClientApplicationHolder.getInstance().apiService.registerDevice(requestModel)
            .enqueue(DeviceRegistrationCallback())
    }


    /**
     * Uses the channel name string as the channel id, matching buildNotification. Before Android O
     * nothing is registered, because channels do not exist there.
     */
    private fun createChannel(notificationManager: NotificationManager, type: NotificationType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    getString(type.channelNameRes),
                    getString(type.channelDescRes),
                    NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Types without a case here, such as TALENT_FEATURE, refresh nothing. Each case only calls the
     * refresh of its matching repository.
     */
    private fun refreshData(type: NotificationType) {
        when (type) {
            NotificationType.TIMETABLE ->
            {
                // Forceer een verkrijging van data
                timetableHandler.getEventsGroupedByDay(DateTimeUtils.now(), true)
            }
            NotificationType.ANNOUNCEMENT,
            NotificationType.BLACKBOARD,
            NotificationType.DEFAULT -> announcementHandler.refreshNotifications()

            NotificationType.STUDY_RESULT,
            NotificationType.STUDY_RESULT_ASSIGNMENT -> studyResultHandler.refreshResults()

            NotificationType.LECTURER_ABSENCE -> lecturerAbsenceHandler.refresh()

            NotificationType.NEWS -> newsHandler.refreshNews()

            NotificationType.EVENT_CALENDAR -> eventCalendarHandler.prefetchEvents()

            NotificationType.SURVEY -> surveyHandler.prefetchSurveys()

            NotificationType.EXAM_REGISTRATION -> examRegistrationHandler.prefetchRegistrations()

            else -> {}
        }
    }

    /**
     * Used when the message has a notification part: title and message come from that part, and
     * only the type and content item id are read from the data map.
     */
    private fun buildRemoteBundle(
        notification: RemoteMessage.Notification?,
        payloadData: Map<String, String>?
    ): Bundle {
        val bundle = Bundle()

        // Notification type is assumed to be "0" when not set.
        val notificationType: Int? = payloadData?.get("notification_type")?.toInt() ?: 0

        bundle.putInt(
            "notification_type",
            notificationType ?: 0
        )

        // Voeg contentId toe als beschikbaar.
        if (payloadData != null && payloadData.containsKey("content_item_id")) {
            // toIntOrNull drops a content_item_id that is not a number instead of storing it, so
            // onMessageReceived then treats it as absent.
            val contentItemId = payloadData["content_item_id"]?.toIntOrNull()
            if (contentItemId != null) {
                bundle.putInt("content_item_id", contentItemId)
            }
        }

        // Notification id is assumed to be 0.
        bundle.putInt("notification_id", 0)
        bundle.putString("title", notification?.title)
        bundle.putString("message", notification?.body)

        return bundle
    }

    /**
     * Used for data-only messages, with every field taken from the data map. A missing title or
     * message becomes an empty string and a missing id becomes 0. Example: {title=Hi,
     * notification_type=2} gives type 2, id 0, title "Hi", message "", and no content_item_id.
     */
    private fun buildDataBundle(payloadData: Map<String, String>): Bundle {

        val notificationId: Int =
            if (payloadData.get("notification_id") != null)
                payloadData["notification_id"]!!.toInt()
            else
                0

        val messageValue: String =
            if (payloadData.containsKey("message"))
                payloadData["message"] ?: ""
            else
                ""
        val payloadTitle: String =
            if (payloadData.containsKey("title"))
                payloadData.get("title") ?: ""
            else
                ""
        val contentItemId: String? =
            if (payloadData.containsKey("content_item_id"))
                payloadData.get("content_item_id")
            else
                null
        val notificationType: Int =
            (if (payloadData.containsKey("notification_type"))
                payloadData["notification_type"]
            else
                "0")?.toInt() ?: 0

        val bundle: Bundle = Bundle()
        bundle.putInt("notification_type", notificationType)
        bundle.putInt("notification_id", notificationId)
        bundle.putString("title", payloadTitle)
        bundle.putString("message", messageValue)
        // An absent or empty content_item_id is left out, so onMessageReceived reads it as null.
        if (null != contentItemId && contentItemId.isNotEmpty())
            bundle.putInt("content_item_id", contentItemId.toInt())
        return bundle
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Initializes the shared client holder when it exists but is not yet initialized. This
        // runs before refreshData or registerDevice use any repository or the API, since a push
        // can start this service on its own.
        if (ClientApplicationHolder.getInstance() != null
                && ClientApplicationHolder.getInstance()!!.isInitialized().not()
        ) ClientApplicationHolder.initialize(this)

        /*
         * Notifications without title, message and notification payload are not shown to the app user,
         * but they are tracked.
         */

        val bundle = Bundle()
        val notificationData: RemoteMessage.Notification? = remoteMessage.notification
        val payloadData = remoteMessage.data
        // Example: a data-only message {notification_type=3} with no notification part counts as
        // empty. One with just a title key does not.
        val isEmptyPayload = isEmptyPayload(payloadData, notificationData)
        if (isEmptyPayload) {
            trackNotificationReceived(bundle, payloadData.toString(), true)
            return
        }

        // A notification part takes precedence: its title and body are shown, and any title or
        // message keys in the data map are then ignored.
        val notificationBundle = if (null == notificationData)
            buildDataBundle(payloadData)
        else
            buildRemoteBundle(notificationData, payloadData)

        // Null when the message carries no content item id.
        val contentItemId = if (notificationBundle.containsKey("content_item_id")) notificationBundle.getInt("content_item_id") else null
        val notificationTypeId = notificationBundle.getInt("notification_type")
        // The resulting NotificationType decides the repository refresh, the channel and the
        // default destination.
        val notificationType = NotificationType.fromId(notificationTypeId)

        // Background refresh of data
        refreshData(notificationType)

        // Bepaal de navigatiebestemming
        val navigationScreenId = resolveNotificationDestination(menuItems, notificationType, contentItemId)

        // Screens reached through the More menu are opened via More. The real id is stored in the
        // same bundle that becomes the deep link's arguments, so it must be added before the
        // bundle is handed to createPendingIntent.
        val navigationTargetId: Int = if (menuItems.isNavDestinationInMoreMenu(navigationScreenId)) {
                // Deze code zal ervoor zorgen dat men op het scherm uitkomt.
                notificationBundle.putInt("navigation_screen", navigationScreenId)
                notificationBundle.putBoolean("navigatedViaBottomBar", true)
                R.id.More
        } else {
            navigationScreenId
        }

        // Maak een notificatie op het toestel.
        val notificationManager: NotificationManager? = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        createChannel(notificationManager!!, notificationType)

        val androidNotification = buildNotification(
            notificationType,
            notificationBundle,
            this.createPendingIntent(
                this,
                navigationTargetId,
                notificationBundle
            )
        )

        // As elsewhere, the id is the current time cut down to an Int, so pushes stack rather than
        // replace one another.
        notificationManager.notify(
            System.currentTimeMillis().toInt(),
            androidNotification
        )

        // Tracked after posting, with the type read from the finished bundle.
        trackNotificationReceived(
            notificationBundle,
            payloadData.toString(), false
        )
    }

    override fun onNewToken(currentToken: String) {
        // Store the token and register it when the user is logged in.
        registerDevice(currentToken)
    }

    /**
     * A device id is stored only when the response carries data. Otherwise storeDeviceId is not
     * called, and any earlier stored id stays as it was.
     */
    private class DeviceRegistrationCallback : NetworkCallback<Device> {
        override fun onResponse(networkResponse: NetworkResponse<Device>) {
            if (networkResponse.data != null) {
                SharedPreferencesLocalStorage.getInstance().storeDeviceId(networkResponse.data!!.id)
            }
        }

    }
}

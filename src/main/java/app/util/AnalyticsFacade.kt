package app.util

import android.os.Bundle

/**
 * Use this class to log events to the Firebase analytics instance.
 * Events are being logged to a [AnalyticsTracker] instance that determines whether to send the event to the Firebase servers.
 * It doesn't send events or initializes Firebase if the environment is not production or analytics functionality is disabled in the config.
 */
class AnalyticsFacade {

    /**
     * Shared instance. It holds no state, and every call is passed straight to AnalyticsTracker.
     */
    companion object {
        @JvmField
        val instance = AnalyticsFacade()
    }


    /**
     * Reports or sends an event to Firebase servers.
     */
    fun logEvent(name: String, bundle: Bundle? = null) {
        // Before remote config is loaded, only the event name is queued and the bundle is dropped.
        AnalyticsTracker.logEvent(name, bundle)
    }

    fun trackRoomDetailOpened() {
        logEvent("room_detail_opened")
    }

    /**
     * This logs the screen views instead of by using [logEvent] directly
     * @param activityName Name of the activity screen
     * @param screenName Clear text name of the fragment or activity
     */
    fun logScreenView(activityName: String, screenName: CharSequence) {
        AnalyticsTracker.logScreenView(activityName, screenName)
    }

    /**
     * Method to re-apply the consent if for some reason it could not be set correctly.
     * This for example occours if the analytics initially are disabled, but later enabled when there is a configuration update.
     */
    fun refreshAnalytics() {
        // Repeated calls are harmless, because Firebase initialisation is guarded to run once
        // while analytics stays enabled.
        AnalyticsTracker.refreshAnalytics()
    }
}

package app.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.velsazo.mijnstucommapp.config.ConfigProviderAnalytics
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import java.util.UUID

/**
 * Initialised on first access. The stored UUID becomes the Firebase user id, and consent is
 * applied right away.
 */
object AnalyticsTracker {

    private var analyticsEnabled = false
    private val analyticsConfig: ConfigProviderAnalytics = ConfigProviderAnalytics()

    private val clientId: String

    init {
        // A UUID is generated only when none is stored, so the client id stays the same across
        // launches.
        if (SharedPreferencesLocalStorage.getInstance().uuid == null) {
            SharedPreferencesLocalStorage.getInstance().saveUuid(UUID.randomUUID())
        }
        clientId = SharedPreferencesLocalStorage.getInstance().uuid.toString()
        applyAnalyticsConsent()
    }


    private fun initFirebaseAnalytics() {
        // The guard keeps the Firebase setup calls to once while enabled. Disabling resets the
        // flag, so a later enable runs them again.
        if(analyticsEnabled) return
        analyticsEnabled = true

        FirebaseAnalytics.getInstance(ResourcesUtil.context).setAnalyticsCollectionEnabled(true)
        FirebaseAnalytics.getInstance(ResourcesUtil.context).setUserId(clientId)
    }

    /** log events via this method. **/
    @JvmStatic
    fun logEvent(name: String, bundle: Bundle? = null) {
        // Cache events that are send to Firebase before the global remote config is loaded
        if (!SharedPreferencesLocalStorage.getInstance().hasRemoteConfig()) {
            // Only the name is queued. Queued events are replayed later without parameters or the
            // app identifier set below.
            queueEvent(name)
            return
        }

        val eventBundle = bundle ?: Bundle()
        // Ensure all events carry the app identifier.
        eventBundle.putString("app_identifier", analyticsConfig.getAppIdentifier())

        // Once remote config is loaded but analytics is disabled, events are dropped, not queued.
        if(analyticsEnabled) {
            FirebaseAnalytics.getInstance(ResourcesUtil.context).logEvent(name, eventBundle)
        }
    }

    /** This logs the screen views instead of by using [logEvent] directly **/
    @JvmStatic
    fun logScreenView(activityName: String, screenName: CharSequence) {
        // Screen views are neither sent nor queued while analytics is disabled.
        if(analyticsEnabled) {
            val bundle = Bundle()
            bundle.putString(
                    FirebaseAnalytics.Param.SCREEN_NAME,
                    screenName.toString()
            )
            bundle.putString(
                    FirebaseAnalytics.Param.SCREEN_CLASS,
                    activityName)
            logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }

    /**  Method to re-apply the consent if for some reason it could not be set correctly. This for example occours if the analytics initially are disabled, but later enabled when there is a configuration update. **/
    @JvmStatic
    fun refreshAnalytics() {
        applyAnalyticsConsent()
    }


    /** apply the analytics consent (if it is allowed by the remote config) **/
    private fun applyAnalyticsConsent() {
        // Without remote config nothing changes, and queued events are kept for a later call.
        if(SharedPreferencesLocalStorage.getInstance().hasRemoteConfig()) {
            // We could extract the ConfigProvider for this.
            val analyticsAllowed = analyticsConfig.isAnalyticsEnabled && getEnvironmentType() == PROD
            if (analyticsAllowed) {
                initFirebaseAnalytics()
                // Replay runs after the enabled flag is set. Remote config is present, so logEvent
                // sends these events instead of queueing them again.
                flushQueuedEvents()
            } else {
                this.analyticsEnabled = false
                FirebaseAnalytics.getInstance(ResourcesUtil.context).setAnalyticsCollectionEnabled(false)
            }
            // The queue is cleared in both branches. When analytics is disabled, queued events are
            // discarded unsent.
            SharedPreferencesLocalStorage.getInstance().removeQueuedEvents()
        }
    }



    /** add an event to the queue **/
    private fun queueEvent(event: String) {
        var queue = SharedPreferencesLocalStorage.getInstance().queuedEvents
        if (queue == null) {
            queue = ArrayList()
        }
        queue.add(event)
        SharedPreferencesLocalStorage.getInstance().saveEventQueue(queue)
    }

    /** flush the not yet sent analytics event cache **/
    private fun flushQueuedEvents() {

        // A null queue means nothing was queued.
        val queue = SharedPreferencesLocalStorage.getInstance().queuedEvents ?: return

        for (event in queue) {
            logEvent(event)
        }
    }

}

package app.util

import com.bugsnag.android.Bugsnag
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Used for reporting crashes to Crashlytics.
 */
object CrashReporter {
    @JvmStatic
    fun logScreen(screenName: String) {
        Bugsnag.leaveBreadcrumb("Opened screen: $screenName")
    }

    @JvmStatic
    fun logError(message: String, throwable: Throwable) {
        // The message and cause are wrapped in a new Throwable, so the message travels with the
        // error. The same error is also passed to Bugsnag.notify.
        FirebaseCrashlytics.getInstance().recordException(Throwable(message, throwable))
        Bugsnag.notify(Throwable(message, throwable))
    }
}

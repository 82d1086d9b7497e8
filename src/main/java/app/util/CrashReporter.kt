package app.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Used for reporting crashes to Crashlytics.
 */
object CrashReporter {
    @JvmStatic
    fun logScreen(screenName: String) {
        com.bugsnag.android.k_2.b("Opened screen: $screenName")
    }

    @JvmStatic
    fun logError(message: String, throwable: Throwable) {
        // The message and cause are wrapped in a new Throwable, so the message travels with the
        // error. The same error is also passed to k_2.d.
        FirebaseCrashlytics.getInstance().recordException(Throwable(message, throwable))
        com.bugsnag.android.k_2.d(Throwable(message, throwable))
    }
}

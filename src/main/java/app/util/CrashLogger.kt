/*
 * Exposes one shared instance that passes screen names and errors to CrashReporter without
 * changing them.
 */
package app.util

class CrashLogger {
    companion object {
        @JvmField
        val instance: CrashLogger = CrashLogger()
    }

    fun logScreen(screenName: String) {
        CrashReporter.logScreen(screenName)
    }

    fun logError(msg: String, exception: Throwable) {
        CrashReporter.logError(msg, exception)
    }
}

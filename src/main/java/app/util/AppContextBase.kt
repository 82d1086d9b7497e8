package app.util

import android.content.Context
import android.content.res.Resources
import com.velsazo.mijnstucommapp.VelsaZoApplication

/**
 * Base class for lazily making common utilities work without needing to pass
 * around a context.
 */
open class AppContextBase protected constructor() {
    /**
     * These members are shared by every subclass. The context is fetched from the application on
     * each access, so it is only usable once the application provides it.
     */
    companion object {
        @JvmStatic
        var crashLogger: CrashLogger? = null

        /**
         * Gets the app level context.
         */
        @JvmStatic
        protected val context: Context
            get() = VelsaZoApplication.getAppContext()

        /**
         * Gets the app level resources.
         */
        @JvmStatic
        protected val resources: Resources
            get() = context.resources

        /**
         * Logs the error through the crash logger.
         */
        @JvmStatic
        protected fun logError(msg: String, exception: Throwable) {
            // Falls back to the shared CrashLogger instance if none was assigned. The cause is
            // wrapped, so the recorded type is always Exception.
            if (crashLogger == null)
                crashLogger = CrashLogger.instance
            crashLogger!!.logError(msg, Exception(exception))
        }
    }
}

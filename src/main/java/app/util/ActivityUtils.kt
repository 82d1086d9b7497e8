/*
 * Closes an activity. Below API level R, it finishes only when the activity is its task's root;
 * otherwise it logs an error and moves the task back. From R on, it simply finishes.
 */
package app.util

import android.app.Activity
import android.os.Build

fun Activity.finishActivityOrMoveToBack(
        loggingWrapper: CrashLogger = CrashLogger.instance
) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        if (isTaskRoot) {
            finish()
        } else {
            loggingWrapper.logError("Activity is not the Task Root. Might indicate a programming error or a security risk. " +
                    "Inspection required!", SecurityException("Activity is not the Task Root. " +
                    "Might indicate a programming error or a security risk. Inspection required!"))
            // Passing true lets the task move back even though this activity is not its root.
            moveTaskToBack(true)
        }
    } else {
        finish()
    }
}

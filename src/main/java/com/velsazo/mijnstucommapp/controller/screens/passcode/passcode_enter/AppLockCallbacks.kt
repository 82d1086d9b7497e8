package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_enter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.util.PassCodeUtils
import com.velsazo.mijnstucommapp.controller.screens.splash_screen.SplashScreenActivity

/**
 * The app lock over the app's lifecycle: when its last visible activity stops, the time is stored
 * and the app is locked; when it comes back (or starts again) after the reset timer, the unlock
 * screen opens over the first activity, and before it the app is unlocked.
 */
class AppLockCallbacks : Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0 && activity !is PassCodeStartupActivity) {
            // Back before the timer ran out, the app stays unlocked until it is left again.
            if (PassCodeUtils.shouldLockApp()) {
                // Over the user's own screen, unlocking returns to it; over the splash it opens the main screen.
                activity.startActivity(Intent(activity, PassCodeStartupActivity::class.java)
                    .putExtra(PassCodeStartupActivity.EXTRA_RETURN_ON_UNLOCK, activity !is SplashScreenActivity))
            } else {
                PassCodeUtils.unlockApp()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0 && !activity.isChangingConfigurations) {
            PassCodeUtils.saveAppLeftTime()
            PassCodeUtils.lockApp()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

package com.velsazo.mijnstucommapp

import android.app.Application
import android.content.Context
import app.client.ClientApplicationHolder
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.velsazo.mijnstucommapp.config.ConfigHandler
import com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_enter.AppLockCallbacks
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R

/**
 * The manifest's application class: creates the singletons every component needs, since the app
 * can start from a notification, the quick-settings tile or a restored activity as well as from
 * the splash screen.
 */
class VelsaZoApplication : Application() {

    companion object {
        @JvmField
        var appContext: Context? = null

        @JvmStatic
        fun getAppContext(): Context = appContext!!
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        SharedPreferencesLocalStorage.setInstanceWithContext(this)
        FileLocalStorage.setInstanceWithContext(this)
        ConfigHandler.setInstanceWithConfig(FileLocalStorage.getInstance().getNewConfig())

        // Network clients (ClientApplicationHolder.initialize) start here.
        ClientApplicationHolder.initialize(this)

        startCrashReporting()
        registerActivityLifecycleCallbacks(AppLockCallbacks())
    }

    /**
     * Bugsnag with delivery switched off: no release stage is enabled, so nothing is sent.
     */
    private fun startCrashReporting() {
        val configuration = Configuration(getString(R.string.bugsnag_api_key))
        configuration.enabledReleaseStages = emptySet()
        Bugsnag.start(this, configuration)
    }
}

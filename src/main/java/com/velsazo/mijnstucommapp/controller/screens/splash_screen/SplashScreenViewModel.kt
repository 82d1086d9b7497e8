/*
 * Drives app startup: it loads the remote config, stores it, checks the running Android SDK level
 * against the configured limits, and then either moves on to login or the main screen or shows a
 * fullscreen overlay. Config results flow through onConfigLoaded into checkVersionGate, which
 * publishes a StartupStatus on one MediatorLiveData. The observer registered at construction turns
 * each status into an overlay through showOverlay. A null status ends the blocking state: it
 * closes the overlay and continues startup. The overlay buttons retry the config load, call
 * CommonIntentsUtils.openHomePage, or mark the deprecation notice as seen.
 */
package com.velsazo.mijnstucommapp.controller.screens.splash_screen

import android.os.Build
import androidx.lifecycle.MediatorLiveData
import app.base.BaseViewModel
import app.repository.ConfigRepository
import app.repository.PushTokenRepository
import app.repository.TimetableRepository
import app.util.CommonIntentsUtils
import app.util.DarkModeUtils
import app.util.DateTimeUtils
import app.util.NumberFormatter
import app.util.PackageInfoUtils
import app.util.PassCodeUtils
import app.util.ForceUpdateHelper.isGreaterThan
import app.util.ForceUpdateHelper.isUpdateRequiredFromConfig
import app.util.ForceUpdateHelper.isWithinRange
import com.velsazo.mijnstucommapp.config.ConfigHandler
import com.velsazo.mijnstucommapp.config.ConfigProviderAppVersion
import com.velsazo.mijnstucommapp.config.ConfigProviderTimetable
import com.velsazo.mijnstucommapp.models.config.Config
import com.velsazo.mijnstucommapp.models.config.Module
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R
import overlays.FullscreenOverlay
import startup.StartupStatus
import app.resource.ErrorType
import app.resource.Resource

class SplashScreenViewModel : BaseViewModel() {
    private val configRepository: ConfigRepository by lazy {
        ConfigRepository()
    }
    private val timetableRepository: TimetableRepository by lazy {
        TimetableRepository()
    }
    private val appVersionProvider: ConfigProviderAppVersion by lazy {
        ConfigProviderAppVersion()
    }
    private val timetableProvider: ConfigProviderTimetable by lazy {
        ConfigProviderTimetable()
    }
    private val pushTokenRepository: PushTokenRepository by lazy {
        PushTokenRepository()
    }

    /**
     * Holds the current startup state. It is set to null only after the deprecation overlay is
     * dismissed, which signals that startup may go on.
     */
    private val status = MediatorLiveData<StartupStatus>()
    /**
     * Set when an overlay is first shown and never cleared. In showOverlay it decides whether a
     * new state replaces the overlay or leaves it in place.
     */
    private var overlay: FullscreenOverlay? = null

    private fun observeStatus(state: StartupStatus?) {
        showOverlay(state)
    }

    fun getLaunchColor(): Int = launchScreen.getLaunchScreenColor()

    override fun onReload() {
        loadConfig()
        // Repeats the config load and device-token fetch from init, but not the local-config
        // clearing or the timetable refresh.
        pushTokenRepository.fetchDeviceToken()
    }

    private fun clearLocalConfigIfNeeded() {
        // Clear the local config when the network cache should be cleared after an update
        if (PackageInfoUtils.shouldClearNetworkCacheAfterUpdate()) {
            configRepository.clearLocalConfig()
        }
    }

    private fun loadConfig() {
        isLoading.value = true
        val source = configRepository.configModules
        // The MediatorLiveData subscribes to this source only while status has an active observer,
        // which the observeForever call in init provides.
        status.addSource(source) { call -> onConfigLoaded(call) }
    }

    private fun onConfigLoaded(call: Resource<Map<String, Module>>) {
        isLoading.value = call.status == ErrorType.LOADING
        if (call.isSuccess) {
            // A successful resource must carry data, because the !! throws otherwise.
            val config = Config(call.data!!)
            ConfigHandler.getInstance()?.storeNewConfig(config)
            checkVersionGate()
        }

        if (call.isError && !call.isSuccess) {
            val error = call.error
            // An error with code -200 and no data becomes NO_INTERNET. Any other error, including
            // -200 with cached data, becomes NO_CONFIG.
            if (error != null && error.code == -200 && call.data == null) {
                status.value = StartupStatus.NO_INTERNET
            } else {
                status.value = StartupStatus.NO_CONFIG
            }
        }
    }

    private fun navigateToStart() {
        // Login takes precedence. When no login is needed but the pass code lock applies, this
        // method navigates nowhere.
        if (SharedPreferencesLocalStorage.getInstance().doesUserRequireLogin()) {
            navigate(R.id.Login)
        } else if (!PassCodeUtils.shouldLockApp()) {
            // Go to the main screen unless the app has to be locked with the pass code
            navigate(R.id.Main)
        }
    }

    private fun finishStartup() {
        analytics.refreshAnalytics()
        DarkModeUtils.applyThemeFromSettings()
        navigateToStart()
    }

    private fun markDeprecatedShown() {
        SharedPreferencesLocalStorage.getInstance().setHasShownDeprecatedOverlay()
        // Setting null makes showOverlay close the deprecation overlay and call navigateToStart.
        status.value = null
    }

    private fun checkVersionGate() {
        // An empty limit on either side leads straight to OBSOLETE before anything is parsed.
        if (appVersionProvider.minSDKVersion().isEmpty() || appVersionProvider.supportedSDKVersion().isEmpty()
        ) {
            // Not set, display the obsolete overlay
            status.value = StartupStatus.OBSOLETE
        } else {
            val minSDKVersion = NumberFormatter.parseInt(appVersionProvider.minSDKVersion())
            val currentVersion = Build.VERSION.SDK_INT

            // Lowest SDK version higher than the current SDK version:
            //  --> neither deprecated or supported = obsolete
            if (isGreaterThan(minSDKVersion, currentVersion)) {
                status.value = StartupStatus.OBSOLETE
                return
            }

            val supportedSDKVersion =
                NumberFormatter.parseInt(appVersionProvider.supportedSDKVersion())

            // Deprecated version:
            //  --> inside supported range but lower than the supported version
            if (isWithinRange(minSDKVersion, supportedSDKVersion, currentVersion)
            ) {
                // Once the dismissal flag is stored, this check no longer stops startup, and the
                // code falls through to the forced-update check.
                if (SharedPreferencesLocalStorage.getInstance().hasNotShownDeprecatedOverlay()) {
                    status.value = StartupStatus.DEPRECATED
                    return
                }
            }

            // Check required version based on config
            if (isUpdateRequiredFromConfig(appVersionProvider) && !isWithinRange(
                    minSDKVersion, supportedSDKVersion, currentVersion
                )
            ) {
                // FORCED_UPDATE requires the config to demand an update and the SDK level to lie
                // outside the range checked above.
                status.value = StartupStatus.FORCED_UPDATE
                return
            }

            // Mark the remote config as loaded when it is missing
            if (configRepository.isRemoteConfigMissing()) {
                configRepository.setRemoteConfigLoaded()
            }

            // Reached only when no blocking status was set.
            finishStartup()
        }
    }

    private fun refreshTimetableIfLoggedIn() {
        // Refresh the timetable right away when an access token is present
        if (configRepository.hasAccessToken()) {
            timetableRepository.getEventsGroupedByDay(DateTimeUtils.now(), true)
        }
    }

    private fun showOverlay(state: StartupStatus?) {
        // For example, after the deprecation overlay is dismissed, a null state with an overlay
        // set pops that overlay through navigateBackEvent and then continues to Login or Main. A
        // null state with no overlay does nothing.
        if (state == null && overlay == null) return
        if (state == null) {
            navigateBackEvent.call()
            navigateToStart()
            return
        }

        // An overlay stays for later states, except that a state of the version gate (obsolete,
        // deprecated, forced update), e.g. after a retry from the no-config overlay, replaces it.
        if (overlay != null && state != StartupStatus.OBSOLETE && state != StartupStatus.DEPRECATED && state != StartupStatus.FORCED_UPDATE) return
        // Closes the current overlay before the new one is opened.
        if (overlay != null) navigateBackEvent.call()

        overlay = FullscreenOverlay()
        when (state) {
            StartupStatus.NO_CONFIG -> {
                overlay?.layoutRes = R.layout.no_config_overlay
                // Binding the overlay to isLoading lets it reflect the reload that its button
                // starts through loadConfig.
                overlay?.loadingState = isLoading
                overlay?.onButtonClick = {
                    reloadConfig()
                }
            }

            StartupStatus.FORCED_UPDATE -> {
                overlay?.layoutRes = R.layout.forced_update_overlay
                overlay?.text = appVersionProvider.updateText()
                overlay?.onButtonClick = {
                    runUpdateAction()
                }
            }

            StartupStatus.DEPRECATED -> {
                overlay?.layoutRes = R.layout.deprecated_overlay
                overlay?.onButtonClick = {
                    dismissDeprecated()
                }
            }

            // The OBSOLETE and NO_INTERNET overlays get no button handler, so these screens offer
            // no action from here.
            StartupStatus.OBSOLETE -> {
                overlay?.layoutRes = R.layout.obsolete_overlay
            }

            StartupStatus.NO_INTERNET -> {
                overlay?.layoutRes = R.layout.no_internet_overlay
            }

            else -> {
                overlay?.layoutRes = R.layout.no_internet_overlay
            }
        }
        navigate(R.id.FullscreenOverlay, false, "fullscreen_overlay", overlay)
    }

    private fun reloadConfig() {
        loadConfig()
    }

    private fun runUpdateAction() {
        CommonIntentsUtils.openHomePage()
    }


    private fun dismissDeprecated() {
        markDeprecatedShown()
    }

    init {
        // The local config is cleared (after an update) before the config is loaded.
        clearLocalConfigIfNeeded()
        loadConfig()
        pushTokenRepository.fetchDeviceToken()
        // Observing forever keeps status active regardless of any lifecycle, so the config source
        // starts delivering once this observer is attached.
        status.observeForever { state: StartupStatus? ->
            observeStatus(state)
        }

        // Called with the current time and true, independently of the config result.
        refreshTimetableIfLoggedIn()
    }
}

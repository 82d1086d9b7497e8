package com.velsazo.mijnstucommapp.config

import app.util.CrashReporter
import app.util.NumberFormatter
import app.util.ForceUpdateHelper.isUpdateRequired
import app.util.ForceUpdateHelper.isWithinRange
import com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardBoxType
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage

class ConfigProviderDashboard : BaseConfigProvider() {

    /**
     * Returns all of the elements that can be shown as part of the Dashboard info boxes.
     *
     * @return A [List] of [DashboardBoxType] to use in correct ordering.
     */
    public fun getVisibleDashboardInfoBoxes(): List<DashboardBoxType> {
        // Order matters: notification cards come first, then module boxes. isFirstContentCard
        // compares against index 0 of this list.
        val visibleBoxes = mutableListOf<DashboardBoxType>()

        val configProviderAppVersion = ConfigProviderAppVersion()
        //Check which boxes we should visibly show (if no store version present, IsUpdateRequired couldn't determine if the update should be shown or not)
        if (shouldShowDashboardUpdateCard() && !shouldShowDashboardDeprecatedCard() && configProviderAppVersion.storeAppVersion().isNotEmpty() && !hasAppUpdateCardBeenDismissedBefore(configProviderAppVersion.storeAppVersion())) {
            visibleBoxes.add(DashboardBoxType.UPDATE_NOTIFICATION)
        }
        // The deprecated card is independent of the store version and depends only on the SDK
        // range check.
        if (shouldShowDashboardDeprecatedCard()) {
            visibleBoxes.add(DashboardBoxType.DEPRECATED_NOTIFICATION)
        }
        //Add the rest of the visible boxes
        val dashboardModules = getModule().modules().mapNotNull { DashboardBoxType.fromModule(it) }
        visibleBoxes.addAll(dashboardModules)

        return visibleBoxes
    }

    /**
     * Returns true if the provided [DashboardBoxType] is considered to be the first of all the
     * available content [DashboardBoxType]'s that must be visible.
     *
     * @param infoBox The [DashboardBoxType] to check if it is considered to be the first
     * content [DashboardBoxType] card.
     *
     * @return True if the provided [DashboardBoxType] is considered to be the first of all the
     * available content [DashboardBoxType]'s that must be visible, false otherwise.
     */
    public fun isFirstContentCard(infoBox: DashboardBoxType): Boolean =
            getVisibleDashboardInfoBoxes().isNotEmpty() && getVisibleDashboardInfoBoxes()[0] == infoBox

    /**
     * Returns true if the App Update Card has been dismissed for this specific version before, false if it hasn't been dismissed.
     * -
     * This function is used to determine if we should display the [DashboardBoxType.UPDATE_NOTIFICATION] card or not.
     *
     * @param appVersion The store app version to check.
     *
     * @return True if the App Update Card has been dismissed for this specific version before, false if it hasn't been dismissed.
     */
    private fun hasAppUpdateCardBeenDismissedBefore(appVersion: String): Boolean =
            SharedPreferencesLocalStorage.getInstance().hasDismissedForcedUpdateCardForVersion(appVersion)

    /**
     * Determines if the [DashboardBoxType.UPDATE_NOTIFICATION] card should be shown based on [ConfigProviderAppVersion.storeAppVersion].
     *
     * @return true if the [DashboardBoxType.UPDATE_NOTIFICATION] card should be shown based on [ConfigProviderAppVersion.storeAppVersion]
     */
    private fun shouldShowDashboardUpdateCard(): Boolean {
        val configProviderAppVersion = ConfigProviderAppVersion()
        // An empty store version means no comparison is possible, so no update card. Otherwise it
        // is compared against the fixed "2.21.4".
        return if (configProviderAppVersion.storeAppVersion().isNotEmpty()) isUpdateRequired(configProviderAppVersion.storeAppVersion(), "2.21.4")
        else false
    }

    /**
     * Determine if the [DashboardBoxType.DEPRECATED_NOTIFICATION] card should be shown based on:
     *  - [ConfigProviderAppVersion.minSDKVersion]
     *  - [ConfigProviderAppVersion.supportedSDKVersion]
     *
     * @return True if the [DashboardBoxType.DEPRECATED_NOTIFICATION] card should be shown, false if shouldn't.
     */
    private fun shouldShowDashboardDeprecatedCard(): Boolean {
        val configProviderAppVersion = ConfigProviderAppVersion()
        // Both SDK bounds must be present. If either is empty, the card is never shown.
        return if (configProviderAppVersion.minSDKVersion().isNotEmpty() && configProviderAppVersion.supportedSDKVersion().isNotEmpty()) {
            val minSupportedSDKVersion = NumberFormatter.parseInt(configProviderAppVersion.minSDKVersion())
            val maxSupportedSDKVersion = NumberFormatter.parseInt(configProviderAppVersion.supportedSDKVersion())
            // The device's SDK_INT is checked against the parsed min and max bounds.
            isWithinRange(minSupportedSDKVersion, maxSupportedSDKVersion, android.os.Build.VERSION.SDK_INT)
        } else false
    }

    /**
     * Call this function when the user dismisses the forces app update card.
     */
    public fun registerAppUpdateCardClosed() {
        val appVersion = ConfigProviderAppVersion().storeAppVersion()
        // The dismissal is stored per store version, so a newer store version makes the card
        // eligible again. With no store version nothing is stored and the failure is reported.
        if(appVersion.isNotEmpty()){
            SharedPreferencesLocalStorage.getInstance().setHasDismissedForcedUpdateCardForVersion(appVersion)
        } else {
            val errorMessage = "${baseConfigTag}_registerAppUpdateCardClosed: Couldn't register the closing of the App Update Card due to getAppVersion being null. Inspection required!"
            CrashReporter.logError(errorMessage, IllegalStateException(errorMessage))
        }
    }

    override fun moduleName(): String = "dashboard"
}

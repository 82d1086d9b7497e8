/*
 * Holds the state and actions of the more menu: the NavigationItems from config, their badge
 * counts, and click handlers that navigate or fire intents. The menu items are read from
 * ConfigProviderMenuItems at construction. applyBadges later changes those same item objects in
 * place. The visibility checks for optional rows read straight from the config providers. Work
 * that needs the fragment, such as the permission prompt, is requested through
 * storagePermissionEvent, and its outcome comes back through openAppSettings or
 * showPermissionsRequiredMessage.
 */
package com.velsazo.mijnstucommapp.controller.screens.moremenu

import androidx.lifecycle.MutableLiveData
import app.badge.Badge
import app.base.BaseViewModel
import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems
import com.velsazo.mijnstucommapp.config.ConfigProviderMoreMenu
import com.velsazo.mijnstucommapp.config.ConfigProviderSettings
import com.velsazo.mijnstucommapp.config.ConfigProviderSettingsMenu
import com.velsazo.mijnstucommapp.config.ConfigProviderTalent
import com.velsazo.mijnstucommapp.config.ConfigProviderWebMail
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem
import com.velsazo.mijnstucommapp.models.navigation.isDynamicContent
import com.velsazo.rocwestbrabant.R
import app.livedata.SingleLiveEvent
import app.dialog.ModalDialogBuilder
import app.util.CommonIntentsUtils
import app.util.versionName

class MoreMenuViewModel : BaseViewModel() {
    private val configProviderMenuItems: ConfigProviderMenuItems = ConfigProviderMenuItems()
    private val configProviderSettingsMenu: ConfigProviderSettingsMenu = ConfigProviderSettingsMenu()
    private val configProviderMoreMenu: ConfigProviderMoreMenu = ConfigProviderMoreMenu()
    /**
     * A one-shot event that the fragment observes to start the runtime permission flow.
     */
    val storagePermissionEvent = SingleLiveEvent<Any?>()
    @JvmField
    val menuItems = MutableLiveData<List<NavigationItem?>>(
        configProviderMenuItems.moreMenuItems
    )
    /**
     * Talent items open TalentStart when the "talent" module is in the config.
     */
    private val isTalentEnabled: Boolean
        get() = ConfigProviderTalent().isEnabled
    /**
     * The fragment sets this after it forwards the argument-driven navigation once. The private
     * setter leaves setNavigatedViaBottomBar as the only writer.
     */
    var isNavigatedViaBottomBar: Boolean = false
        private set
    @JvmField
    val appVersion: String

    init {
        this.appVersion = versionName
        menuItems.value = configProviderMenuItems.moreMenuItems
    }

    /**
     * When offline, it shows an info dialog with just an OK button and no action. When online, it
     * adds a confirm action that calls onLogoutConfirmed and a cancel button. The builder reaches
     * the dialog destination under the key "modal_dialog".
     */
    fun showLogoutDialog() {
        val dialogBuilder = ModalDialogBuilder()
        if (isOffline()) {
            dialogBuilder.setTitle(R.string.error_no_internet)
            dialogBuilder.setDescription(R.string.error_internet_required)
            dialogBuilder.setPositiveButton(R.string.dialog_ok)
        } else {
            dialogBuilder.setTitle(R.string.dialog_logout_title)
            dialogBuilder.setDescription(R.string.dialog_logout_message)
            dialogBuilder.setPositiveButton(R.string.dialog_logout_ok)
            dialogBuilder.setPositiveAction {
                this.onLogoutConfirmed()
            }
            dialogBuilder.setNegativeButton(R.string.dialog_cancel)
        }
        navigate(R.id.action_More_to_ModalDialog, false, "modal_dialog", dialogBuilder)
    }

    /**
     * Routing depends on navId. A positive id navigates inside the app and -1 opens the web mail
     * URL in a custom tab. Any other value, 0 or below -1, is logged as an error and nothing
     * opens.
     */
    fun onMenuItemClicked(navigationItem: NavigationItem) {
        val menuItemNavId = navigationItem.navId
        if (menuItemNavId > 0) {
            // This rewrites navId on the item itself, so once clicked the item stays pointed at
            // TalentStart.
            if (isTalentEnabled && menuItemNavId == R.id.Talent) {
                navigationItem.navId = R.id.TalentStart
            }

            // Dynamic content items pass their rootPageId to the destination under "root_page_id".
            if (navigationItem.isDynamicContent) {
                navigate(
                    navigationItem.navId,
                    false,
                    "root_page_id",
                    navigationItem.rootPageId
                )
            } else {
                navigate(navigationItem.navId, false)
            }
        } else if (isWebMailItem(navigationItem)) {
            CommonIntentsUtils.openWebsiteInCustomTab(ConfigProviderWebMail().webMailUrl())
        } else {
            val message = "${tag}_onMenuItemClicked(): navigationitem: $navigationItem"
            logger.logError(message, IllegalStateException())
        }
    }

    private fun isWebMailItem(menuItem: NavigationItem): Boolean {
        return menuItem.navId == -1
    }

    /**
     * Settings opens only when the settings menu config is enabled; otherwise the call does
     * nothing.
     */
    fun openSettings() {
        if (configProviderSettingsMenu.isEnabled) {
            navigate(R.id.action_More_to_Settings, false)
        }
    }

    fun shouldShowShareApp(): Boolean {
        return configProviderMoreMenu.shouldShowShareApp()
    }

    fun shouldShowFeedback(): Boolean {
        return configProviderMoreMenu.shouldShowFeedback()
    }

    fun shouldShowRateApp(): Boolean {
        return configProviderMoreMenu.shouldShowRateApp()
    }

    /**
     * The "rate_app" analytics event is logged before the page opens.
     */
    fun rateApp() {
        analytics.logEvent("rate_app")
        CommonIntentsUtils.openHomePage()
    }

    fun shouldShowBetaTester(): Boolean {
        return configProviderMoreMenu.shouldShowBetaTester()
    }

    fun isAboutSectionEnabled(): Boolean {
        return configProviderMoreMenu.isAboutSectionEnabled
    }

    fun sendSupportEmail() {
        CommonIntentsUtils.sendEmail(ConfigProviderSettings().emailSupport())
    }

    fun openBetaTester() {
        navigate(R.id.BetaTester)
    }

    fun openAppSettings() {
        CommonIntentsUtils.openAppSettings()
    }

    fun requestStoragePermission() {
        storagePermissionEvent.call()
    }

    fun openWebsite() {
        configProviderMoreMenu.openWebsite()
    }

    override fun onToolbarButtonClicked() {
        toolbarButtonEvent.call()
    }

    fun showPermissionsRequiredMessage() {
        errorMessage.value = R.string.dialog_permissions_required_message
    }

    fun isSettingsEnabled(): Boolean {
        return configProviderSettingsMenu.isEnabled
    }

    /**
     * A null list counts as not empty; only a present, empty list returns true.
     */
    fun isMenuEmpty(): Boolean {
        return menuItems.value != null && menuItems.value!!.isEmpty()
    }

    /**
     * The count is shown as plain text, so 0 becomes "0".
     */
    fun getBadgeText(navigationItem: NavigationItem): String {
        return navigationItem.badgeCount.toString()
    }

    /**
     * Each menu item whose moduleKey matches a badge gets that badge's count, with a null count
     * stored as 0. Items with no matching badge keep their earlier count, and for duplicate keys
     * the later badge wins. Because items change in place and menuItems.value is never reassigned,
     * observers of menuItems are not notified. Example: badges (mail, 3) and (news, null) set the
     * mail item to 3 and the news item to 0.
     */
    fun applyBadges(badges: List<Badge>) {
        for (badge in badges) {
            if (menuItems.value == null) {
                continue
            }
            val filteredItems: MutableList<NavigationItem> = ArrayList()
            for (menuItem in menuItems.value!!) {
                if (menuItem!!.moduleKey == badge.moduleKey) {
                    filteredItems.add(menuItem)
                }
            }
            for (navigationItem in filteredItems) {
                navigationItem.badgeCount = badge.count ?: 0
            }
        }
    }

    fun setNavigatedViaBottomBar(navigatedViaBottomBar: Boolean) {
        this.isNavigatedViaBottomBar = navigatedViaBottomBar
    }
}

package com.velsazo.mijnstucommapp.config

import app.util.CommonIntentsUtils

/**
 * Items of the More screen's own sections, from the "more_menu" module.
 */
class ConfigProviderMoreMenu(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "more_menu"

    val isAboutSectionEnabled: Boolean
        get() = getBooleanWithVisibilityCheck("show_about_section")

    fun shouldShowShareApp(): Boolean = getBooleanWithVisibilityCheck("show_share_app")

    fun shouldShowFeedback(): Boolean = getBooleanWithVisibilityCheck("show_feedback")

    fun shouldShowRateApp(): Boolean = getBooleanWithVisibilityCheck("show_rate_app")

    fun shouldShowBetaTester(): Boolean = getBooleanWithVisibilityCheck("show_beta_tester")

    /**
     * Opens the school's website (setting website_url) in a custom tab.
     */
    fun openWebsite() {
        CommonIntentsUtils.openWebsiteInCustomTab(getStringWithVisibilityCheck("website_url"))
    }
}

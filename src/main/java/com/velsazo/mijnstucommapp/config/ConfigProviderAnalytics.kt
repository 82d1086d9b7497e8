/*
 * The "analytics" switch and app identifier; an absent or hidden module gives false and "".
 */
package com.velsazo.mijnstucommapp.config

class ConfigProviderAnalytics(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "analytics"

    val isAnalyticsEnabled: Boolean
        get() = getBooleanWithVisibilityCheck("enabled")

    fun getAppIdentifier(): String = getStringWithVisibilityCheck("app_identifier")
}

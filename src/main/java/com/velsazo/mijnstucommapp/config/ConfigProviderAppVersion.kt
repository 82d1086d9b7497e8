package com.velsazo.mijnstucommapp.config

/**
 * Version gates from the "app_version" module. "" means absent.
 */
class ConfigProviderAppVersion(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "app_version"

    /**
     * The newest version in the store.
     */
    fun storeAppVersion(): String = getStringWithVisibilityCheck("store_app_version")

    fun minSDKVersion(): String = getStringWithVisibilityCheck("min_sdk_version")

    fun supportedSDKVersion(): String = getStringWithVisibilityCheck("supported_sdk_version")

    fun minimumAppVersion(): String? = getStringWithVisibilityCheck("minimum_app_version").ifEmpty { null }

    fun updateText(): String = getStringWithVisibilityCheck("update_text")
}

/*
 * Thin string getters over the "settings" module; each call reads the config again, and a hidden
 * module gives "" for every key.
 */
package com.velsazo.mijnstucommapp.config

/**
 * General settings from the "settings" module. "" means absent.
 */
class ConfigProviderSettings(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "settings"

    /**
     * No getter here returns null, so callers must treat "" as not configured.
     */
    fun urlSupport(): String = getStringWithVisibilityCheck("url_support")

    fun emailSupport(): String = getStringWithVisibilityCheck("email_support")

    fun explorerUrl(): String = getStringWithVisibilityCheck("explorer_url")

    fun urlStoreAndroid(): String = getStringWithVisibilityCheck("url_store_android")

    fun urlStoreIOS(): String = getStringWithVisibilityCheck("url_store_ios")

    /**
     * The school's time-zone id, e.g. "Europe/Amsterdam".
     */
    fun timezone(): String = getStringWithVisibilityCheck("timezone")
}

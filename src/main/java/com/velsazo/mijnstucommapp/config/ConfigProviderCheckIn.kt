package com.velsazo.mijnstucommapp.config

/**
 * Check-in is on when the "check_in" module is present and visible (isEnabled).
 */
class ConfigProviderCheckIn(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "check_in"
}

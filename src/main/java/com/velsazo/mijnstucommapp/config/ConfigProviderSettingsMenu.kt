package com.velsazo.mijnstucommapp.config

import com.velsazo.mijnstucommapp.models.config.ConfigModule

/**
 * The "settings_menu" module: its visible sub-modules are the settings sections, and
 * seconds_before_reset_timer is how long the app may stay in the background before the pass-code
 * lock applies.
 */
class ConfigProviderSettingsMenu(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "settings_menu"

    val secondsBeforeResetTimer: Int
        get() = getStringWithVisibilityCheck("seconds_before_reset_timer").toIntOrNull() ?: 0

    fun getSettingsModules(): List<ConfigModule> = getModule().modules().filter { it.isVisible() }
}

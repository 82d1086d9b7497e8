package com.velsazo.mijnstucommapp.config

import com.velsazo.mijnstucommapp.models.config.ConfigModule

/**
 * The "menu" module: its sub-modules are the menu items in order, each named by its key (e.g.
 * "CheckIn", "faq") with the setting "title".
 */
class ConfigProviderMenuItems(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "menu"

    fun getVisibleMenuModulesFromConfig(): List<ConfigModule> = getModule().modules().filter { it.isVisible() }

    fun getTitleFromModule(module: ConfigModule): String = module.setting("title")

    fun menuItemIsVisible(key: String): Boolean = getVisibleMenuModulesFromConfig().any { it.name() == key }
}

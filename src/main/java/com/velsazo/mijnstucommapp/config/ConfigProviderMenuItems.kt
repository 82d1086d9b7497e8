package com.velsazo.mijnstucommapp.config

import com.velsazo.mijnstucommapp.VelsaZoApplication
import com.velsazo.mijnstucommapp.models.config.ConfigModule
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem
import com.velsazo.rocwestbrabant.R

/**
 * The "menu" module: its sub-modules are the menu items in order, each named by its key (e.g.
 * "CheckIn", "faq") with the setting "title".
 */
class ConfigProviderMenuItems(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "menu"

    fun getVisibleMenuModulesFromConfig(): List<ConfigModule> = getModule().modules().filter { it.isVisible() }

    fun getTitleFromModule(module: ConfigModule): String = module.setting("title")

    fun menuItemIsVisible(key: String): Boolean = getVisibleMenuModulesFromConfig().any { it.name() == key }

    /**
     * The bottom bar holds at most five items: with more visible items, the first four and "More".
     */
    val bottomNavigationItems: List<NavigationItem>
        get() {
            val items = getVisibleMenuModulesFromConfig().map { navigationItem(it) }
            return if (items.size <= MAX_BOTTOM_ITEMS) items
            else items.take(MAX_BOTTOM_ITEMS - 1) + NavigationItem(R.id.More, "More", iconRes = R.drawable.ic_menu_more)
        }

    val moreMenuItems: List<NavigationItem>
        get() {
            val items = getVisibleMenuModulesFromConfig().map { navigationItem(it) }
            return if (items.size <= MAX_BOTTOM_ITEMS) emptyList() else items.drop(MAX_BOTTOM_ITEMS - 1)
        }

    fun isNavDestinationInMoreMenu(navId: Int): Boolean = moreMenuItems.any { it.navId == navId }

    /**
     * A module's key names its destination id, as it is or, for a key such as "notification_center",
     * in camel case (0 when there is none); the web mail module gets -1.
     * Its icon is the drawable ic_menu_<key in lower case>.
     */
    private fun navigationItem(module: ConfigModule): NavigationItem {
        val context = VelsaZoApplication.getAppContext()
        val camelCase = module.name().split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        val navId = if (module.name() == ConfigProviderWebMail().moduleName()) -1
            else context.resources.getIdentifier(module.name(), "id", context.packageName).takeIf { it != 0 }
                ?: context.resources.getIdentifier(camelCase, "id", context.packageName)
        return NavigationItem(navId, module.name(),
            iconRes = context.resources.getIdentifier("ic_menu_" + module.name().lowercase(), "drawable", context.packageName))
    }

    companion object {
        private const val MAX_BOTTOM_ITEMS = 5
    }
}

/*
 * Overview images show unless the visible "news" module sets show_overview_images to something
 * other than "true".
 */
package com.velsazo.mijnstucommapp.config

class ConfigProviderNews(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "news"

    fun shouldShowNewsOverviewImages(): Boolean = getBooleanWithVisibilityCheck("show_overview_images", true)
}

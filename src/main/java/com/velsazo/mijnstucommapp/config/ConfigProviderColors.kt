/*
 * Every colour is read again from the current config on each access and converted by getColor, so
 * a replaced config shows up at the next read.
 */
package com.velsazo.mijnstucommapp.config

import android.graphics.Color

/**
 * Colours from the "colors" module, as in ConfigProviderDarkMode: 0 when absent.
 */
class ConfigProviderColors(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "colors"

    val customHeaderBackgroundColor: Int
        get() = getColor("custom_header_background_color")

    val swipeToRefreshIndicatorColor: Int
        get() = getColor("swipe_to_refresh_indicator_color")

    fun getPageIndexIndicatorColor(): Int = getColor("page_index_indicator_color")

    fun getPrimaryColor(): Int = getColor("primary")

    val toolbarTextColor: Int
        get() = getColor("toolbar_text_color")

    fun getColorButtonFaq(): Int = getColor("color_button_faq")

    fun getDemoLoginCardTitleColor(): Int = getColor("demo_login_card_title_color")

    fun getLoginButtonFallbackColor(): Int = getColor("login_button_fallback_color")

    private fun getColor(key: String): Int {
        val colorString = getStringWithVisibilityCheck(key)
        // Color.parseColor takes forms such as "#RRGGBB", so "#FF0000" gives 0xFFFF0000, and it
        // throws IllegalArgumentException for a non-empty text it cannot read. The 0 for absent
        // means fully transparent when used as a colour.
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }
}

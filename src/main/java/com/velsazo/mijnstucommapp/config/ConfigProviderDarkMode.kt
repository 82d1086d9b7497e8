/*
 * Supplies the dark-mode colours from the "dark_mode" config module as Android colour ints. Each
 * getter fetches one string setting through the base provider's visibility-checked lookup and
 * parses it with Color.parseColor. When the setting comes back empty it returns 0 instead, so
 * callers can treat 0 as meaning no colour is configured.
 */
package com.velsazo.mijnstucommapp.config

import android.graphics.Color

class ConfigProviderDarkMode(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    /**
     * For example, "#FF0000" parses to 0xFFFF0000 (opaque red), while an empty string skips
     * parsing and yields 0, the same int as fully transparent black.
     */
    fun getIconColor(): Int {
        val colorString = getStringWithVisibilityCheck("dark_mode_color_icon")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }

    fun getTabIndexIndicatorColor(): Int {
        val colorString = getStringWithVisibilityCheck("dark_mode_color_tab_index_indicator")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }

    fun getPageIndexIndicatorColor(): Int {
        val colorString = getStringWithVisibilityCheck("dark_mode_color_page_index_indicator")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }

    fun getDialogBackgroundColor(): Int {
        // Reads the survey dialog header key, so the dialog background and that header share one
        // setting.
        val colorString = getStringWithVisibilityCheck("dark_mode_color_survey_dialog_header")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }

    fun getCustomHeaderTextColor(): Int {
        val colorString = getStringWithVisibilityCheck("dark_mode_color_custom_header_text")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }

    fun getBottomNavigationItemIconColor(): Int {
        val colorString = getStringWithVisibilityCheck("dark_mode_color_bottom_navigation_menu_item")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }

    fun getSwipeToRefreshColor(): Int {
        val colorString = getStringWithVisibilityCheck("dark_mode_color_swipe_to_refresh_indicator")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }


    override fun moduleName(): String {
        return "dark_mode"
    }
}

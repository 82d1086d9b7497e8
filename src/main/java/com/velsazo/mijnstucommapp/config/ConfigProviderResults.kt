package com.velsazo.mijnstucommapp.config

import android.graphics.Color
import app.util.NumberFormatter

/**
 * The "results" module: result types shown as tabs (sub-modules, in order; setting "title" is the
 * tab name), decimals and the mark colours.
 */
class ConfigProviderResults(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "results"

    val resultTypes: List<String>
        get() = getModule().modules().filter { it.isVisible() }.map { it.name() }

    val tabNames: List<String>
        get() = getModule().modules().filter { it.isVisible() }.map { it.setting("title").ifEmpty { it.name() } }

    val numberOfDecimalsInResults: Int
        get() = getStringWithVisibilityCheck("number_of_decimals").toIntOrNull() ?: 1

    fun shouldShowMonthHeaders(): Boolean = getBooleanWithVisibilityCheck("show_month_headers")

    /**
     * A numeric grade below the pass mark (setting pass_mark, default 5.5) gets insufficient_color,
     * others sufficient_color. 0 when the colour is absent.
     */
    fun getMarkColor(grade: String): Int {
        val passMark = getStringWithVisibilityCheck("pass_mark").toDoubleOrNull() ?: 5.5
        val insufficient = NumberFormatter.isValidNumber(grade) && NumberFormatter.parseDouble(grade) < passMark
        val colorString = getStringWithVisibilityCheck(if (insufficient) "insufficient_color" else "sufficient_color")
        return if (colorString.isNotEmpty()) Color.parseColor(colorString) else 0
    }
}

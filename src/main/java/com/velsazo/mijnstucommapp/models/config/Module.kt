package com.velsazo.mijnstucommapp.models.config

/**
 * Gson model of one config.json module:
 * {"name": "...", "visible": true, "settings": {"key": "text" | true | 1}, "modules": [ ... ]}.
 * Absent fields keep the defaults below (Gson uses the no-argument constructor).
 */
class Module(
    private val name: String = "",
    private val visible: Boolean = true,
    private val settings: Map<String, Any?> = emptyMap(),
    private val modules: List<Module> = emptyList()
) : ConfigModule {

    override fun name(): String = name ?: ""

    override fun isVisible(): Boolean = visible

    override fun setting(key: String): String {
        val value = settings?.get(key) ?: return ""
        // Gson reads every JSON number as a Double: 300 must come back as "300".
        return if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    }

    override fun modules(): List<ConfigModule> = modules ?: emptyList()

    override fun isEmpty(): Boolean = false
}

package com.velsazo.mijnstucommapp.models.config

/**
 * One module of the remote config.json, or one of its sub-modules.
 */
interface ConfigModule {
    fun name(): String

    fun isVisible(): Boolean

    /**
     * The module's setting as text ("" when absent); booleans and numbers come as their text.
     */
    fun setting(key: String): String

    fun modules(): List<ConfigModule>

    fun isEmpty(): Boolean
}

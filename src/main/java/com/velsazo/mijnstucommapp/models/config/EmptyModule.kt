package com.velsazo.mijnstucommapp.models.config

/**
 * Stands for a module the config does not have: invisible, with no settings and no sub-modules.
 */
class EmptyModule : ConfigModule {
    override fun name(): String = ""

    override fun isVisible(): Boolean = false

    override fun setting(key: String): String = ""

    override fun modules(): List<ConfigModule> = emptyList()

    override fun isEmpty(): Boolean = true
}

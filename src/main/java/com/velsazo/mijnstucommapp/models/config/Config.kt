package com.velsazo.mijnstucommapp.models.config

/**
 * The whole remote config: config.json's top-level object, keyed by module name.
 */
class Config(modules: Map<*, *>) {
    @Suppress("UNCHECKED_CAST")
    val modules: Map<String, Module> = modules as Map<String, Module>
}

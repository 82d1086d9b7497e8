package com.velsazo.mijnstucommapp.config

import com.velsazo.mijnstucommapp.models.config.Config
import com.velsazo.mijnstucommapp.models.config.Module
import com.velsazo.mijnstucommapp.models.storage.FileLocalStorage

/**
 * Holds the current remote config for the ConfigProvider* classes. The application creates it
 * from the stored config at start; the splash and login screens replace it with a fresh one.
 */
class ConfigHandler private constructor(private var config: Config) {

    companion object {
        private var instance: ConfigHandler? = null

        @JvmStatic
        fun getInstance(): ConfigHandler? = instance

        @JvmStatic
        fun setInstanceWithConfig(config: Config): ConfigHandler {
            instance = ConfigHandler(config)
            return instance!!
        }
    }

    /**
     * Takes the new config into use and stores it for the next start.
     */
    fun storeNewConfig(config: Config) {
        this.config = config
        FileLocalStorage.getInstance()?.storeNewConfig(config)
    }

    fun getModule(name: String): Module? = config.modules[name]
}

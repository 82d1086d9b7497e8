/*
 * Supplies a new ConfigProviderResults on each call; as a function object it can be passed
 * straight to lazy, as the detail view model does.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail

import com.velsazo.mijnstucommapp.config.ConfigProviderResults

internal object ResultsConfigProviderFactory : () -> ConfigProviderResults {
    override fun invoke(): ConfigProviderResults {
        return ConfigProviderResults()
    }
}

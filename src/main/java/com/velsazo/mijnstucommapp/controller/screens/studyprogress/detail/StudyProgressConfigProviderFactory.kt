/*
 * Supplies a new ConfigProviderStudyProgress on each call, so the detail view model can hand it to
 * lazy and build the config only on first use.
 */
package com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail

import com.velsazo.mijnstucommapp.config.ConfigProviderStudyProgress

internal object StudyProgressConfigProviderFactory : () -> ConfigProviderStudyProgress {
    override fun invoke(): ConfigProviderStudyProgress {
        return ConfigProviderStudyProgress()
    }
}

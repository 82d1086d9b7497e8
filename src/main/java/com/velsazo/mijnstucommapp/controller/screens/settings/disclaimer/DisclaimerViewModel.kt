package com.velsazo.mijnstucommapp.controller.screens.settings.disclaimer

import app.repository.ContentRepository
import com.velsazo.mijnstucommapp.controller.screens.settings.privacy.PrivacyViewModel

/**
 * The disclaimer: the privacy screen's content, loading and placeholders for the terra disclaimer.
 */
class DisclaimerViewModel : PrivacyViewModel() {
    override fun contentType(): Int = ContentRepository.disclaimerType
}

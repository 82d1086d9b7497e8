package com.velsazo.mijnstucommapp.config

import com.velsazo.mijnstucommapp.models.config.ConfigModule

/**
 * Base of the providers of the dynamic-content screens (customer_dynamic_content, education,
 * faq): a screen title and the module holding the content.
 */
abstract class DefaultConfigProviderDynamicContent(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    abstract fun getDynamicContentFragmentTitle(): String

    abstract fun getMenuDynamicContentModule(): ConfigModule
}

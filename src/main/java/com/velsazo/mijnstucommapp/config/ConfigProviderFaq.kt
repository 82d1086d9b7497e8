/*
 * Binds the shared dynamic-content provider to the "faq" module and works out its screen title.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.config.ConfigModule
import com.velsazo.rocwestbrabant.R

class ConfigProviderFaq : DefaultConfigProviderDynamicContent() {
    override fun moduleName(): String = "faq"

    /**
     * Takes the title from the first visible menu module called "faq", ignoring case, and
     * otherwise uses the bundled FAQ title string.
     */
    override fun getDynamicContentFragmentTitle(): String  {
        for (module in ConfigProviderMenuItems().getVisibleMenuModulesFromConfig()) {
            if (module.name().equals("faq", true)) {
                return ConfigProviderMenuItems().getTitleFromModule(module)
            }
        }
        return ResourcesUtil.getString(R.string.fragment_title_faq)
    }

    override fun getMenuDynamicContentModule(): ConfigModule = getModule()
}

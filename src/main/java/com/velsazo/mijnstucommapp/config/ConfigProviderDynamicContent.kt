/*
 * Binds the shared dynamic-content provider to the "customer_dynamic_content" module and works out
 * its screen title.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.config.ConfigModule
import com.velsazo.rocwestbrabant.R

class ConfigProviderDynamicContent : DefaultConfigProviderDynamicContent() {
    override fun moduleName(): String = "customer_dynamic_content"

    /**
     * Returns the title of the first visible menu module whose name matches case-insensitively,
     * falling back to the bundled dynamic-content title string when none matches.
     */
    override fun getDynamicContentFragmentTitle(): String {
        for (module in ConfigProviderMenuItems().getVisibleMenuModulesFromConfig()) {
            if (module.name().equals("customer_dynamic_content", true)) {
                return ConfigProviderMenuItems().getTitleFromModule(module)
            }
        }
        return ResourcesUtil.getString(R.string.fragment_title_dynamic_content)
    }


    override fun getMenuDynamicContentModule(): ConfigModule = getModule()
}

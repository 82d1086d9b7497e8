/*
 * Binds the shared dynamic-content provider to the "education" module and works out its screen
 * title.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.config.ConfigModule
import com.velsazo.rocwestbrabant.R

class ConfigProviderEducation : DefaultConfigProviderDynamicContent() {
    override fun moduleName(): String = "education"

    /**
     * Uses the first visible menu module named "education" in any letter case for the title;
     * without one, the bundled education title string is shown.
     */
    override fun getDynamicContentFragmentTitle(): String {
        for (module in ConfigProviderMenuItems().getVisibleMenuModulesFromConfig()) {
            if (module.name().equals("education", true)) {
                return ConfigProviderMenuItems().getTitleFromModule(module)
            }
        }
        return ResourcesUtil.getString(R.string.fragment_title_education)

    }

    override fun getMenuDynamicContentModule(): ConfigModule = getModule()
}

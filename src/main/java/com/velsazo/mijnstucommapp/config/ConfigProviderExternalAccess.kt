/*
 * Provides the walkthrough and login-help settings for the external access flow.
 */
package com.velsazo.mijnstucommapp.config

import app.util.ResourcesUtil
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R

class ConfigProviderExternalAccess(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {


    override fun moduleName() = "external_access"

    /**
     * The walkthrough shows only when the stored preference still asks for it and the build-wide
     * resource flag enables it.
     */
    fun shouldShowWalkthrough(): Boolean {
        return SharedPreferencesLocalStorage.getInstance().shouldWalkThroughBeShown()
                && ResourcesUtil.getBoolean(R.bool.walkthrough_active)
    }

    /**
     * The help link is the support URL of the settings provider.
     */
    fun getLoginHelpUrl(): String = ConfigProviderSettings().urlSupport()
}

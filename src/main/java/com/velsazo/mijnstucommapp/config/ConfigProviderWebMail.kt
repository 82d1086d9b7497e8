/*
 * An absent or hidden "url" gives null, not "", so callers can check for null.
 */
package com.velsazo.mijnstucommapp.config

class ConfigProviderWebMail(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "web_mail"

    fun webMailUrl(): String? = getStringWithVisibilityCheck("url").ifEmpty { null }
}

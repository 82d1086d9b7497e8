/*
 * Resolves endpoints and tokens from app resources for the current environment. Each getter calls
 * getEnvironmentType() on every read and picks the TEST, ACC or PROD resource, so no value is
 * cached. Any other environment value falls back to the test resources. The explorer URL is the
 * exception: it comes from the settings config and gets a placeholder when that is empty.
 */
package app.util

import com.velsazo.mijnstucommapp.config.ConfigProviderSettings
import com.velsazo.rocwestbrabant.R

object ConfigStrings : AppContextBase() {

    // We could extract the ConfigProvider for this.
    @JvmStatic
    val activeCampaignUrl: String
        get() = resources.getString(R.string.active_campaign_url)


    // We could extract the ConfigProvider for this.
    @JvmStatic
    val configUrl: String
        get() = when (getEnvironmentType()) {
            // Each config URL resource is a format string. The integer CDN config id of the same
            // environment is substituted into it.
            TEST -> String.format(
                    resources.getString(R.string.config_url_test),
                    resources.getInteger(R.integer.cdn_config_id_test))
            ACC -> String.format(
                    resources.getString(R.string.config_url_acc),
                    resources.getInteger(R.integer.cdn_config_id_acc))
            PROD -> String.format(
                    resources.getString(R.string.config_url),
                    resources.getInteger(R.integer.cdn_config_id))
            else -> String.format(
                    resources.getString(R.string.config_url_test),
                    resources.getInteger(R.integer.cdn_config_id_test))
        }

    // We could extract the ConfigProvider for this.
    @JvmStatic
    val explorerToken: String
        get() = when (getEnvironmentType()) {
            TEST -> resources.getString(R.string.explorer_token_test)
            ACC -> resources.getString(R.string.explorer_token_acc)
            PROD -> resources.getString(R.string.explorer_token)
            else -> resources.getString(R.string.explorer_token_test)
        }

    // We could extract the ConfigProvider for this.
    @JvmStatic
    val explorerUrl: String
        get() {
            // A new ConfigProviderSettings is created on each read, so the result is whatever that
            // provider returns at call time.
            var explorerUrl = ConfigProviderSettings().explorerUrl()
            // An empty configured value is swapped for a fixed placeholder, so this getter never
            // returns an empty string.
            if (explorerUrl.isEmpty()) {
                explorerUrl = "https://not-existing-url"
            }
            return explorerUrl
        }

    // We could extract the ConfigProvider for this.
    @JvmStatic
    val terraToken: String
        get() = when (getEnvironmentType()) {
            TEST -> resources.getString(R.string.terra_token_test)
            ACC -> resources.getString(R.string.terra_token_acc)
            PROD -> resources.getString(R.string.terra_token)
            else -> resources.getString(R.string.terra_token_test)
        }

    // We could extract the ConfigProvider for this.
    @JvmStatic
    val terraUrl: String
        get() = when (getEnvironmentType()) {
            // Tokens and URLs use the same per-environment choice, with the TEST resource for any
            // unmatched environment.
            TEST -> resources.getString(R.string.terra_url_test)
            ACC -> resources.getString(R.string.terra_url_acc)
            PROD -> resources.getString(R.string.terra_url)
            else -> resources.getString(R.string.terra_url_test)
        }
}

/*
 * Builds a Credentials object filled with the demo username and password string resources that
 * match the build flavor named in FLAVOR_APP_NAME, read through the shared resources of
 * AppContextBase.
 */
package app.util

import com.velsazo.mijnstucommapp.models.authentication.Credentials
import com.velsazo.rocwestbrabant.R

object DemoCredentialsUtils : AppContextBase() {

    // Build flavor of this app
    private const val FLAVOR_APP_NAME = "release"

    @JvmStatic
    fun getDemoCredentials() = Credentials().apply {
        when {
            FLAVOR_APP_NAME == "openbeta" || FLAVOR_APP_NAME == "release" -> {
                username = resources.getString(R.string.demo_release_username)
                password = resources.getString(R.string.demo_release_password)
            }
            (FLAVOR_APP_NAME == "external") -> {
                username = resources.getString(R.string.demo_external_username)
                password = resources.getString(R.string.demo_external_password)
            }
            (FLAVOR_APP_NAME == "internal") -> {
                username = resources.getString(R.string.demo_internal_username)
                password = resources.getString(R.string.demo_internal_password)
            }
            else -> {
                username = resources.getString(R.string.demo_debug_username)
                password = resources.getString(R.string.demo_debug_password)
            }
        }
    }
}

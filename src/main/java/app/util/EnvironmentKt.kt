/*
 * Top-level helpers that decide which backend environment the app uses and supply the matching
 * version label and test credentials. getEnvironmentType takes the environment from a build
 * resource, deferring to the stored test environment when that resource is TEST.
 * getTestCredentials picks its resource set from the same stored value. setTestEnvironment writes
 * that value and then resets the client application holder.
 */
package app.util

import app.client.ClientApplicationHolder
import com.velsazo.mijnstucommapp.models.authentication.TestingCredentials
import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.rocwestbrabant.R

// Environment types: the values of R.integer.environment_type and of the stored test environment.
const val TEST = 0
const val ACC = 1
const val PROD = 2

    // Build flavor of this app
    private const val FLAVOR_APP_NAME = "release"

    val versionName: String
        get() = "2.21.4 (89" + if (FLAVOR_APP_NAME == "debug" || FLAVOR_APP_NAME == "internal") {
            ResourcesUtil.getString(R.string.app_version_description_internal)
        } else if (FLAVOR_APP_NAME == "external") {
            ResourcesUtil.getString(R.string.app_version_description_external)
        } else if (FLAVOR_APP_NAME == "openbeta") {
            ResourcesUtil.getString(R.string.app_version_description_openbeta)
        } else if (FLAVOR_APP_NAME == "release") {
            ResourcesUtil.getString(R.string.app_version_description_release)
        } else {
            ResourcesUtil.getString(R.string.app_version_description_release)
        }

    fun getEnvironmentType(): Int {
        // Only the value 0 defers to storage. For example, a resource value of 2 returns 2 (PROD),
        // while a value of 0 returns whatever test environment is stored, such as 1 (ACC).
        val environmentType = ResourcesUtil.resources.getInteger(R.integer.environment_type)

        return if(environmentType == 0){
            getTestEnvironment()
        } else {
            environmentType
        }
    }

    fun getTestCredentials() = TestingCredentials().apply {
        // 0 is test, 1 is acc, and any other value is prod, matching getTestEnvironment.
        when (getTestEnvironment()) {
            0 -> {
                accesstoken = ResourcesUtil.resources.getString(R.string.test_access_token)
                username = ResourcesUtil.resources.getString(R.string.test_username)
                password = ResourcesUtil.resources.getString(R.string.test_password)
            }
            1 -> {
                accesstoken = ResourcesUtil.resources.getString(R.string.acc_access_token)
                username = ResourcesUtil.resources.getString(R.string.acc_username)
                password = ResourcesUtil.resources.getString(R.string.acc_password)
            }
            else -> {
                accesstoken = ResourcesUtil.resources.getString(R.string.prod_access_token)
                username = ResourcesUtil.resources.getString(R.string.prod_username)
                password = ResourcesUtil.resources.getString(R.string.prod_password)
            }
        }
    }

    /**
     * 0 (test), 1 (acc) or another value (prod)
     */
    fun getTestEnvironment() = SharedPreferencesLocalStorage.getInstance().testEnvironment

    /**
     * [testEnvironment] can be 0 (test), 1 (acc) or another value (prod)
     */
    fun setTestEnvironment(testEnvironment: Int) {
        // Storing comes first, so the new value is already saved when reset runs.
        SharedPreferencesLocalStorage.getInstance().storeTestEnvironment(testEnvironment)
        ClientApplicationHolder.getInstance().reset()
    }

package app.repository

import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage
import com.velsazo.mijnstucommapp.models.config.Module
import androidx.lifecycle.MutableLiveData
import app.resource.Resource
import app.client.ClientApplicationHolder
import app.util.setTestEnvironment

class ConfigRepository : BaseRepository() {

    /**
     * Each read starts a new non-forced config request and returns a new LiveData.
     */
    val configModules: MutableLiveData<Resource<Map<String, Module>>>
        get() {
            return enqueueNetworkCall(configService.getConfig(), false)
        }

    fun isRemoteConfigMissing(): Boolean {
        return !SharedPreferencesLocalStorage.getInstance().hasRemoteConfig()
    }

    fun hasAccessToken(): Boolean {
        return SharedPreferencesLocalStorage.getInstance().accessToken.isNotEmpty()
    }

    fun refreshConfigModules(environment: Int): MutableLiveData<Resource<Map<String, Module>>> {
        // The environment must be set before configModules is read, because reading it builds the
        // config call.
        setTestEnvironment(environment)

        return configModules
    }

    /**
     * The clients are built again, because the explorer URL comes from the config that has now
     * been loaded for the first time.
     */
    fun setRemoteConfigLoaded() {
        SharedPreferencesLocalStorage.getInstance().setHasRemoteConfig()
        ClientApplicationHolder.getInstance().reset()
    }

    /**
     * Same effect as clearCache: the whole response cache is cleared.
     */
    fun clearLocalConfig() {
        ClientApplicationHolder.getInstance().responseCache.clear()
    }

    fun clearCache() {
        ClientApplicationHolder.getInstance().responseCache.clear()
    }
}

/*
 * Retrofit endpoint that fetches config.json as a map from string keys to Module, wrapped in the
 * app's NetworkCall type.
 */
package app.api

import app.network.CacheMaxAge
import app.network.CacheOffline
import app.network.CacheStaleAge
import app.network.NetworkCall
import com.velsazo.mijnstucommapp.models.config.Module
import retrofit2.http.GET

interface ConfigService {
    @CacheMaxAge(7200)
    @CacheStaleAge(900)
    @CacheOffline
    @GET("config.json")
    fun getConfig(): NetworkCall<Map<String, Module>>
}
